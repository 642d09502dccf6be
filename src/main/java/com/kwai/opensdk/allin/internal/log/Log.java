/*
 * Static facade that chooses between the app logger and android.util.Log on every call.
 */
package com.kwai.opensdk.allin.internal.log;

/**
 * The opensdk's log: lines go to the app's ILog when one was set, otherwise to logcat.
 */
public class Log {

    /**
     * Volatile so that a logger set on one thread is seen by log calls on other threads.
     */
    private static volatile ILog appLog;

    /**
     * A null log sends the lines back to logcat.
     */
    public static void setAppLog(ILog log) {
        appLog = log;
    }

    public static void v(String tag, String msg) {
        // Read once into a local, so a concurrent setAppLog(null) between the check and the call
        // cannot cause a NullPointerException.
        ILog log = appLog;
        if (log != null) {
            log.v(tag, msg);
        } else {
            // String.valueOf makes a null msg print as "null"; the app logger gets msg unchanged
            // instead.
            android.util.Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        ILog log = appLog;
        if (log != null) {
            log.d(tag, msg);
        } else {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        ILog log = appLog;
        if (log != null) {
            log.e(tag, msg);
        } else {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }
}
