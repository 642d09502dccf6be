/*
 * Writes SDK log lines to logcat with an AllIn- prefix on each tag, and forwards reported failures
 * to the log plugins through LogImpl.
 */
package com.kwai.common.internal.log;

import android.util.Log;

import java.util.Map;

/**
 * The SDK's log facade: every line goes to logcat under the caller's tag, prefixed so that SDK
 * lines can be told from the game's.
 */
public class Flog {
    private static final String PREFIX = "AllIn-";

    public static void v(String tag, String msg) {
        // A tag of KwaiHttp becomes AllIn-KwaiHttp; a null message is logged as the text null.
        Log.v(PREFIX + tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        // Logs only to logcat under AllIn-Exception, with the stack trace; no plugin sees it.
        Log.e(PREFIX + "Exception", String.valueOf(throwable), throwable);
    }

    /** A reported failure: code, action, message, stack and the report's parameters; the log plugins get it too. */
    public static void logException(int code, String action, String msg, String stack, Map<String, String> params) {
        // The logcat line comes first, then every registered plugin gets the same values.
        Log.e(PREFIX + "Exception", code + " " + action + " " + msg + " " + stack + " " + params);
        LogImpl.getInstance().logException(code, action, msg, stack, params);
    }
}
