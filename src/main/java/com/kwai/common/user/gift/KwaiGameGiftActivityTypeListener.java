/*
 * A single callback that reports a gift activity check as a numeric code, a message and a boolean
 * result.
 */
package com.kwai.common.user.gift;

/** Hears a gift activity's status: code, message and result. */
public interface KwaiGameGiftActivityTypeListener {
    void onResult(int code, String msg, boolean result);
}
