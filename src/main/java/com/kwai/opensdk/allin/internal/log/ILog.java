/*
 * Log forwards v, d and e to the matching method and passes msg unchanged, so it may be null.
 */
package com.kwai.opensdk.allin.internal.log;

/**
 * The game's own logger, handed to KwaiAPIFactory.init. When set, the SDK's Log lines go to it
 * instead of logcat.
 */
public interface ILog {

    void v(String tag, String msg);

    void d(String tag, String msg);

    void e(String tag, String msg);
}
