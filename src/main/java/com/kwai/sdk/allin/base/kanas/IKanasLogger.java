/*
 * Level-by-tag log sink; KanasManager writes only through d(), and only once a logger is set.
 */
package com.kwai.sdk.allin.base.kanas;

/** Where the Kanas wrapper writes its own log lines. */
public interface IKanasLogger {
    void v(String tag, String msg);

    void i(String tag, String msg);

    void d(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
