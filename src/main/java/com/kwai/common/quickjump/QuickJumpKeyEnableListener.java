package com.kwai.common.quickjump;

/**
 * Tells whether the quick-jump dialog may be shown.
 */
public interface QuickJumpKeyEnableListener {

  /**
   * 是否允许弹窗
   *
   * @param enable true表示允许弹窗，false表示不允许
   */
  void onKeyEnable(boolean enable);
}
