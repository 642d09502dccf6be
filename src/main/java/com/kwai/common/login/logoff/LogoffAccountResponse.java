/*
 * Immutable result of that request: the code and message are fixed by the constructor and read
 * back unchanged, with no setters.
 */
package com.kwai.common.login.logoff;

/** The server's answer to withdrawing an account's deletion: result 1 is done. */
public class LogoffAccountResponse {
    private final int result;
    private final String msg;

    public LogoffAccountResponse(int result, String msg) {
        this.result = result;
        this.msg = msg;
    }

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
