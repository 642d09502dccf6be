/*
 * Mutable holder of four passport strings; each field starts non-null, so a getter returns null
 * only after its setter was given null, and setters do no checks.
 */
package com.kwai.common.user;

/** The passport credentials of the logged-in player. Fields are "" until set. */
public class PassportInfo {
    private String serviceToken = "";
    private String sid = "";
    private String userId = "";
    /**
     * ssecurity has no counterpart in MyPushManager's ZT passport, which keeps only uid, sid and
     * service token.
     */
    private String ssecurity = "";

    public String getServiceToken() {
        return serviceToken;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSsecurity() {
        return ssecurity;
    }

    public void setSsecurity(String ssecurity) {
        this.ssecurity = ssecurity;
    }
}
