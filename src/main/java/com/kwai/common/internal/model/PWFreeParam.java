package com.kwai.common.internal.model;

import android.text.TextUtils;

/** A carrier's one-click login keys from the SDK config: its app id and key, and the passport's app id. */
public class PWFreeParam {
    private final String appId;
    private final String appKey;
    private final String passportAPPID;

    public PWFreeParam(String appId, String appKey, String passportAPPID) {
        this.appId = appId;
        this.appKey = appKey;
        this.passportAPPID = passportAPPID;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPassportAPPID() {
        return passportAPPID;
    }

    public boolean isInvalid() {
        return TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey);
    }
}
