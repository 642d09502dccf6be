/*
 * onNext means the login may continue to its next step.
 */
package com.kwai.opensdk.kwaigame.client.login.logoff;

/** Goes on with a login once the account-deletion check let it through. */
public interface LoginLogoffAccountCallback {
    void onNext();
}
