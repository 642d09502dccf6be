/*
 * Immutable token and access code plus a creation time taken when the object is built; expiry is
 * measured from that moment against a settable lifetime in seconds.
 */
package com.kwai.opensdk.phonelogin.pwfree.base;

/**
 * What a carrier hands out for one-click login: an access code and the login token (the
 * carrier's gateway token where it gives one), valid for expiredTime seconds from when given.
 */
public class PWAuthInfo {
    private final String token;
    private final String accessCode;
    private final long createdAt = System.currentTimeMillis();
    private long expiredTime;

    /** A carrier that hands out one code: it is the login token and the access code. */
    public PWAuthInfo(String accessCode) {
        this(accessCode, accessCode);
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

    /** Seconds the code stays valid; 0 (unset) means it is used once, right away. */
    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public boolean isDataExpired() {
        // Compares elapsed milliseconds against seconds × 1000: with expiredTime 300, data made
        // 299 s ago is fresh and at 300 s is expired; with 0 it is expired at once.
        return System.currentTimeMillis() - createdAt >= expiredTime * 1000;
    }
}
