package com.kwai.opensdk.kwaigame.client.login.requests.bean;

import com.kwai.common.internal.gson.annotations.SerializedName;

/** The passport's answer to a carrier one-click login; KwaiHttp hands the raw JSON in through setJson. */
public class BlackTagPhoneQuickLoginResult {
    private int result;
    @SerializedName("passToken")
    private String passToken;
    @SerializedName("userId")
    private String userId;
    private transient String json;

    public boolean isSuccess() {
        return result == 1;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getPassToken() {
        return passToken;
    }

    public String getUserId() {
        return userId;
    }
}
