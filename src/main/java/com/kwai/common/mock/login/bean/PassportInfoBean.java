/*
 * The uid here is text, while GameLoginBean's uid is an int; only result 1 means success.
 */
package com.kwai.common.mock.login.bean;

/** The server's passport answer for a game login: service token, sid and passport uid. */
public class PassportInfoBean {
    private int result;
    private String service_token;
    private String sid;
    private String uid;

    public boolean isSuccess() {
        return result == 1;
    }

    public String getService_token() {
        return service_token;
    }

    public String getSid() {
        return sid;
    }

    public String getUid() {
        return uid;
    }
}
