/*
 * Data holder for the passport's one-click login answer. isSuccess is its only logic: it treats
 * result 1 as success, and anything else, including the default 0 of an unfilled object, as
 * failure. setJson keeps the raw answer text beside the parsed fields.
 */
package com.kwai.opensdk.kwaigame.client.login.requests.bean;

/**
 * The black-tag passport's answer to a carrier one-click login: result 1 with the account's user
 * id and pass token; the raw JSON also carries the service and OAuth tokens under keys named after
 * the passport SID.
 */
public class BlackTagPhoneQuickLoginResult {
    private int result;
    private String error_msg;
    private String userId;
    private String passToken;
    private String json;

    public boolean isSuccess() {
        return result == 1;
    }

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return error_msg;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassToken() {
        return passToken;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
