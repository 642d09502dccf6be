package com.kwai.opensdk.allin.channelphonebind.bean;

/** The passport server's answer to an SMS code request: result 1 when sent, otherwise error_msg. */
public class BlackTagSMSCodeResult {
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
