/*
 * Message events; MyPushManager.onNotificationMessageClicked forwards clicks here and returns
 * false when no callback is set.
 */
package com.kwai.common.push.face;

/**
 * Messages received on a push channel; content is the raw payload.
 */
public interface IPushMessageCallback {

  void onNotificationMessageArrived(String pushChannel, String content);

  void onNotificationMessageClicked(String pushChannel, String content);

  void onReceivePassThroughMessage(String pushChannel, String content);
}
