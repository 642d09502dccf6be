// Stand-in for the Kwai push SDK (ZT push): its logcat lines.
package com.kwai.android.common.utils;

import android.util.Log;

public final class PushLogcat {
    private PushLogcat() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
