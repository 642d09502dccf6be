/*
 * Contract for one push channel; its operations return nothing, and checkParams and isSupport
 * answer whether a channel can be used at all.
 */
package com.kwai.common.push.face;

import android.app.Application;
import android.content.Context;

/**
 * One push channel (a vendor's push service). MyPushManager drives every added channel together.
 */
public interface IPush {

  /**
   * Always receives the Application when MyPushManager.register calls it.
   */
  void register(Application app);

  /**
   * Unregister, by contrast, gets the caller's context unchanged.
   */
  void unregister(Context context);

  void subscribeTopic(Context context, String topic);

  void unsubscribeTopic(Context context, String topic);

  /**
   * Whether the keys read from the game's configuration are enough to start this channel.
   */
  boolean checkParams(String[] params);

  /**
   * Whether this channel can run on the device.
   */
  boolean isSupport(Context context);
}
