/*
 * Declares the single failure callback, onFail, which receives the login's error code and message.
 */
package com.kwai.common.login;

/**
 * A listener for login results, registered through KwaiAPIFactory.registerLoginListener; failures
 * are posted to it on the main looper.
 */
public interface ILoginListener {

    void onFail(int errorCode, String errorMsg);
}
