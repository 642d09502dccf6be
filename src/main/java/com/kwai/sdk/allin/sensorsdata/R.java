package com.kwai.sdk.allin.sensorsdata;

public final class R {

  private R() {}
}
