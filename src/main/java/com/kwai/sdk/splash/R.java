package com.kwai.sdk.splash;

public final class R {
  private R() {}
}
