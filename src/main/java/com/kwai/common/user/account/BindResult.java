/*
 * Mutable bind or unbind outcome, delivered together with a separate code through onBindResult and
 * onUnBindResult.
 */
package com.kwai.common.user.account;

import com.kwai.common.user.UserType;

/** The outcome of binding or unbinding a channel account: code (0 = success), message, channel. */
public class BindResult {
    /**
     * Defaults to 0, which counts as success, so a result whose code was never set reads as
     * success.
     */
    private int resultCode;
    private String message;
    /**
     * A UserType.Login, the same type IUserV2 uses to pick a login or bind target.
     */
    private UserType.Login channel;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public UserType.Login getChannel() {
        return channel;
    }

    public void setChannel(UserType.Login channel) {
        this.channel = channel;
    }

    @Override
    public String toString() {
        return "BindResult{resultCode=" + resultCode + ", message='" + message + "', channel=" + channel + "}";
    }
}
