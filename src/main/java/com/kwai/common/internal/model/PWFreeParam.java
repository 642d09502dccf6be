/*
 * Holds a carrier's one-click login credentials as three immutable strings, with a check that the
 * two carrier-side values are present.
 */
package com.kwai.common.internal.model;

import android.text.TextUtils;

/**
 * A carrier's one-click login settings: the app's id and key at the carrier, and its app id at the
 * passport server that takes the carrier's token.
 */
public class PWFreeParam {
    private final String appId;
    private final String appKey;
    private final String passportAppId;

    public PWFreeParam(String appId, String appKey, String passportAppId) {
        this.appId = appId;
        this.appKey = appKey;
        this.passportAppId = passportAppId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPassportAPPID() {
        return passportAppId;
    }

    /** Without the carrier's app id and key the carrier cannot be asked. */
    public boolean isInvalid() {
        // A null or empty appId or appKey makes it invalid; passportAppId is not checked, so an
        // empty one still passes.
        return TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey);
    }
}
