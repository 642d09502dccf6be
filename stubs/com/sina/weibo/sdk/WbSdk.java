// Stand-in for the Weibo SDK: the app's registration (AuthInfo) and whether Weibo is installed,
// which is whether the device has its package (com.sina.weibo).
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    /** The registration install() was given, null before. */
    public static AuthInfo getAuthInfo() {
        return authInfo;
    }

    public static boolean isWbInstall(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.sina.weibo", 0) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
