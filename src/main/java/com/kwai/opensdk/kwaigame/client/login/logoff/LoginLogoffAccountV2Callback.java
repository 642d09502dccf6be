/*
 * Implement this instead when leaving the deletion view must also be handled.
 */
package com.kwai.opensdk.kwaigame.client.login.logoff;

/** Also told when the player left the account-deletion view without going on. */
public interface LoginLogoffAccountV2Callback extends LoginLogoffAccountCallback {
    void onCancel();
}
