package com.kwai.opensdk.phonelogin.pwfree.base;

import android.os.SystemClock;

/** A carrier's login token (and access code), valid for its expiry time in seconds. */
public class PWAuthInfo {
    private final String token;
    private final String accessCode;
    private final long createTime = SystemClock.elapsedRealtime();
    private long expiredTime = -1;

    public PWAuthInfo(String token) {
        this(token, "");
    }

    public PWAuthInfo(String token, String accessCode) {
        this.token = token;
        this.accessCode = accessCode;
    }

    public String getToken() {
        return token;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public boolean isDataExpired() {
        return expiredTime >= 0 && SystemClock.elapsedRealtime() - createTime >= expiredTime * 1000;
    }
}
