/*
 * Declares one callback asking an implementation to refresh a token.
 */
package com.kwai.common.push.face;

public interface IZtPush {

  /**
   * 刷新token
   */
  void refreshToken();
}
