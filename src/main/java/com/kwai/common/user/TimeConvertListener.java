/*
 * Two-method callback, so unlike the single-method listeners it cannot be a lambda.
 */
package com.kwai.common.user;

/** Hears the server's time: its formatted text and timestamp, or the failure's message. */
public interface TimeConvertListener {
    void onSuccess(String formatTime, long timestamp);

    void onFail(String msg);
}
