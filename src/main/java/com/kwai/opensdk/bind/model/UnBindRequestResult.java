/*
 * Uses the same success rule as the bind answer: only result 1 counts; getMsg returns error_msg.
 */
package com.kwai.opensdk.bind.model;

/** The user server's answer to an unbind: result 1 on success, otherwise error_msg. */
public class UnBindRequestResult {
    private int result;
    private String error_msg;

    public boolean isSuccess() {
        return result == 1;
    }

    public String getMsg() {
        return error_msg;
    }
}
