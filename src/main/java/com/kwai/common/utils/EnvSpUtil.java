/*
 * Stores the chosen server environment as an int in its own private preferences file and maps it
 * back through AllInEnv. Reading never fails: a null context, a missing key or an unknown stored
 * number all resolve to ONLINE. setAllInEnv ignores null arguments, and isTestEnv is true for
 * every value other than ONLINE.
 */
package com.kwai.common.utils;

import android.content.Context;

/**
 * The server environment the SDK uses, kept in preferences; it applies from the next start
 * (KwaiGameConstant.setEnv at app start).
 */
public class EnvSpUtil {
    private static final String SP_NAME = "allin_env";
    private static final String KEY_ENV = "allin_env_value";

    public enum AllInEnv {
        ONLINE(0),
        STAGING_TEST(1),
        TEST(2);

        /**
         * This number is what gets stored, so changing it would misread values already saved.
         */
        public final int value;

        AllInEnv(int value) {
            this.value = value;
        }

        /**
         * A linear scan over the three constants; e.g. a stored 2 gives TEST, and a stored 7 falls
         * back to ONLINE.
         */
        static AllInEnv valueOf(int value) {
            for (AllInEnv env : values()) {
                if (env.value == value) {
                    return env;
                }
            }
            return ONLINE;
        }
    }

    public static AllInEnv getAllInEnv(Context context) {
        if (context == null) {
            return AllInEnv.ONLINE;
        }
        return AllInEnv.valueOf(context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(KEY_ENV, AllInEnv.ONLINE.value));
    }

    public static void setAllInEnv(Context context, AllInEnv env) {
        if (context == null || env == null) {
            return;
        }
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_ENV, env.value).apply();
    }

    public static boolean isTestEnv(Context context) {
        return getAllInEnv(context) != AllInEnv.ONLINE;
    }
}
