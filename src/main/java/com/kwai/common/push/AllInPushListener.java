/*
 * Game-facing push callback that Push.registerPush takes; besides operation results it delivers
 * the token and three kinds of incoming message.
 */
package com.kwai.common.push;

/**
 * Push events for the game, each carrying the push channel's name.
 */
public interface AllInPushListener {
    /**
     * Push.registerPush calls this with an empty name, false and -1 when there is no push
     * implementation.
     */
    void onRegisterResult(String pushName, boolean isSuccess, long errorCode);

    void onUnRegisterResult(String pushName, boolean isSuccess, long errorCode);

    void onSubscribeResult(String pushName, boolean isSuccess, long errorCode);

    void onUnSubscribeResult(String pushName, boolean isSuccess, long errorCode);

    void onTokenAvailable(String pushName, String token);

    void onNotificationMessageArrived(String pushName, String content);

    void onNotificationMessageClicked(String pushName, String content);

    void onReceivePassThroughMessage(String pushName, String content);
}
