/*
 * Turns the authorization fields into the bundle that opens the H5 login view. The bundle holds
 * the web login URL built from app id, type, state, scope and context, the login request code, and
 * the command.
 */
package com.kwai.opensdk.kwaigame.client.login.kwailogin.h5login;

import android.os.Bundle;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.login.KwaiH5LoginView;
import com.kwai.opensdk.KwaiAPIFactory;

/** The H5 authorization of the maker's account: the page to open and the request code it answers. */
public class H5LoginRequest {
    private final String scope;
    private final String state;
    private final String authType;
    private final String command;

    public H5LoginRequest(String scope, String state, String authType, String command) {
        this.scope = scope;
        this.state = state;
        this.authType = authType;
        this.command = command;
    }

    public void toBundle(Bundle bundle) {
        bundle.putString(KwaiH5LoginView.EXTRA_URL, KwaiGameConstant.getWebLoginUrl(KwaiAPIFactory.getAppId(),
                authType, state, scope, KwaiAPIFactory.getContext()));
        // The view answers with this code, so its result can be told apart from other requests.
        bundle.putInt(KwaiH5LoginView.EXTRA_REQUEST_CODE, KwaiH5LoginView.REQUEST_CODE_LOGIN);
        bundle.putString("kwai_command", command);
    }
}
