/*
 * Carries the four authorization fields plus the asking package, and copies them into a Bundle
 * under fixed kwai_ keys for the app that grants the login.
 */
package com.kwai.opensdk.kwaigame.client.login.kwailogin.applogin;

import android.os.Bundle;

/** The authorization request handed to the maker's app: scope, state, answer type, command and the asking package. */
public class LoginRequest {
    private final String scope;
    private final String state;
    private final String authType;
    private final String command;
    private String packageName;

    public LoginRequest(String scope, String state, String authType, String command) {
        this.scope = scope;
        this.state = state;
        this.authType = authType;
        this.command = command;
    }

    /**
     * Call before toBundle; if it is never set, kwai_request_package is written as null.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Writes into the caller's bundle, overwriting these keys if present.
     */
    public void toBundle(Bundle bundle) {
        bundle.putString("kwai_request_scope", scope);
        bundle.putString("kwai_request_state", state);
        bundle.putString("kwai_request_type", authType);
        bundle.putString("kwai_command", command);
        bundle.putString("kwai_request_package", packageName);
    }
}
