/*
 * Two-way result callback in which success carries the config as an unparsed string.
 */
package com.kwai.common;

/**
 * Result of fetching the options config (the server's global switches) at init: the raw JSON on
 * success, or a code and message.
 */
public interface GlobalConfigListener {
    void onSuccess(String globalConfig);

    void onError(int code, String msg);
}
