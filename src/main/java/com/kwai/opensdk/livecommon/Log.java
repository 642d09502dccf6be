/*
 * Thin pass-through to android.util.Log at debug, info and error levels; tag and message go
 * through unchanged.
 */
package com.kwai.opensdk.livecommon;

/** Log of the live/record modules, written to the Android log. */
public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
