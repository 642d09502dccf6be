/*
 * Passed to BindAccountListener.gotoBind to hear how the binding ended.
 */
package com.kwai.opensdk.kwaigame.client.certification;

/** The outcome of binding a tourist account to a real one. */
public interface OnBindListener {
    void onBindSuccess();

    void onBindFailure();
}
