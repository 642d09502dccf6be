/*
 * Single-method callback, so it can be written as a lambda.
 */
package com.kwai.common.quickjump;

/**
 * Hears how a quick jump ended: a result code and a message.
 */
public interface QuickJumpListener {

  void result(int code, String msg);
}
