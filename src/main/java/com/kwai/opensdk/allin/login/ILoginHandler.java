/*
 * A single-callback interface: each outcome of the login screen arrives as one GameLoginResponse.
 */
package com.kwai.opensdk.allin.login;

import com.kwai.common.login.GameLoginResponse;

/**
 * Receives every login outcome while a login screen is up (KwaiAPIFactory.setLoginHandler).
 */
public interface ILoginHandler {

    void onLoginResponse(GameLoginResponse response);
}
