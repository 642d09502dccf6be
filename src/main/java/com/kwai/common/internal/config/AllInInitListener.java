/*
 * The interface has no default methods, so an implementation must handle both the success path and
 * the error path.
 */
package com.kwai.common.internal.config;

/** Result of the SDK's init: the channel on success, or a code and message. */
public interface AllInInitListener {
    void onSuccess(String channel);

    void onError(int code, String msg);
}
