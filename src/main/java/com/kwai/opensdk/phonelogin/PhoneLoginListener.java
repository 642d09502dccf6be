/*
 * Two argument-free callbacks, fired around the phone login's own screens.
 */
package com.kwai.opensdk.phonelogin;

/** Told when a phone login shows its own view (code entry, authorization, user choice) and hides it again. */
public interface PhoneLoginListener {
    void onShowThirdView();

    void onHideThirdView();
}
