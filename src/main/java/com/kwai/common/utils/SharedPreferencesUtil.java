/*
 * Stores and reads boolean flags in one private preferences file. setBoolean uses apply, so a
 * getBoolean that follows in the same process already sees the new value.
 */
package com.kwai.common.utils;

import android.content.Context;

/** The SDK's own flags, kept in one preferences file of the app. */
public class SharedPreferencesUtil {

    private static final String SP_NAME = "allin_sdk_shared_preferences";

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        // A missing key gives defaultValue, and a null context throws.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
