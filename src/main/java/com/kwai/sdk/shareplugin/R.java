package com.kwai.sdk.shareplugin;

public final class R {

  private R() {
  }

  public static final class drawable {

    public static final int retry_btn_default = 0x7f070167;

    public static final int retry_btn_press = 0x7f070168;

    public static final int retry_btn_selector = 0x7f070169;

    public static final int weibosdk_common_shadow_top = 0x7f070193;

    public static final int weibosdk_empty_failed = 0x7f070194;

    private drawable() {
    }
  }
}
