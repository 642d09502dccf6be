/*
 * Singleton bridge created eagerly that adds nothing to BaseBridge; the private constructor leaves
 * getInstance as the only way in.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

public class AdBoxBridge extends BaseBridge {
  private static AdBoxBridge INSTANCE = new AdBoxBridge();
  public static final String TAG = AdBoxBridge.class.getSimpleName();

  private AdBoxBridge() {
  }

  public static AdBoxBridge getInstance() {
    return INSTANCE;
  }


}
