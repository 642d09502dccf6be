/*
 * Three outcomes of one third-party login; onFailed alone carries no channel, only an error code
 * and message.
 */
package com.kwai.opensdk.platform;

import android.os.Bundle;

/**
 * The outcome of a third-party login. channel is the platform name ("qq", "wechat", ...); the
 * success bundle carries the CommonConstants keys (access_token, openid, auth_code, ...).
 */
public interface ILoginResponse {

    void onCancel(String channel);

    /**
     * Failure names no platform, so the receiver must already know which login it started.
     */
    void onFailed(int errorCode, String errorMsg);

    void onSuccess(String channel, Bundle bundle);
}
