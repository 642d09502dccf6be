/*
 * Results the channels report to MyPushManager's single callback; MyPushManager also forwards ZT
 * push tokens to onTokenAvaliable under the channel's enum name.
 */
package com.kwai.common.push.face;

/**
 * Results of the channel operations, each carrying the push channel's name.
 */
public interface IPushCallback {

  void onRegisterResult(String pushChannel, boolean success, long code);

  void onUnregisterResult(String pushChannel, boolean success, long code);

  void onSubscribeTopicResult(String pushChannel, boolean success, long code);

  void onUnsubscribeTopicResult(String pushChannel, boolean success, long code);

  void onTokenAvaliable(String pushChannel, String token);
}
