/*
 * Mutable bean for the four strings of a phone login: three tokens and the user id. Each value has
 * its own getter and setter and nothing links or checks them, so an instance stays partly filled
 * until every setter has run. Any value not yet set reads back as null.
 */
package com.kwai.common.user.login.model;

/** The tokens of a phone (black-tag) login, kept for the session and across restarts. */
public class BlackTagLoginToken {
    private String oauthToken;
    private String serviceToken;
    private String passToken;
    private String userId;

    public String getOauthToken() {
        return oauthToken;
    }

    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    public String getPassToken() {
        return passToken;
    }

    public void setPassToken(String passToken) {
        this.passToken = passToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
