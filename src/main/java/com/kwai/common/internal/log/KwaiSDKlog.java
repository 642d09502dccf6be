/*
 * Forwards verbose and debug lines to Flog, which adds the tag prefix.
 */
package com.kwai.common.internal.log;

/** The SDK's short log calls, handed on to {@link Flog}. */
public class KwaiSDKlog {
    public static void v(String tag, String msg) {
        Flog.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Flog.d(tag, msg);
    }
}
