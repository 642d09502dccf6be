package com.kwai.opensdk.allin.channelphonebind.bean;

/** The user server's answer to a bind: result 1 on success, otherwise error_msg. */
public class BindRequestResult {
    private int result;
    private String error_msg;

    public boolean isSuccess() {
        return result == 1;
    }

    public int getResult() {
        return result;
    }

    public String getError_msg() {
        return error_msg;
    }
}
