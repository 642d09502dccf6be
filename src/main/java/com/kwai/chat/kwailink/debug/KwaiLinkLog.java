/*
 * A thin wrapper over android.util.Log that prefixes every tag; the error form logs only the
 * throwable's full stack trace as the message.
 */
package com.kwai.chat.kwailink.debug;

import android.util.Log;

/**
 * KwaiLink's log, written to logcat with a "KwaiLink-" tag prefix.
 */
public class KwaiLinkLog {
    private static final String PREFIX = "KwaiLink-";

    public static void v(String tag, String msg) {
        Log.v(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, Throwable th) {
        Log.e(PREFIX + tag, Log.getStackTraceString(th));
    }
}
