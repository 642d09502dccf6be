/*
 * A single-method callback for the outcome of a share.
 */
package com.kwai.common.plugins;

/**
 * Hears the result of a share to Kwai: the error code (0 on success) and its message.
 */
public interface IKwaiShareCallback {
    void onShareResponse(int errorCode, String errorMsg);
}
