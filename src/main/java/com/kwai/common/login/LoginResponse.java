/*
 * Base response that GameLoginResponse extends; code, message and command are set through setters
 * and read back by GameLoginResponse.toIntent.
 */
package com.kwai.common.login;

/** The answer of an OAuth login: its error code and message, and the open tokens on success. */
public class LoginResponse {
    private int errorCode;
    private String errorMsg;
    private String command;
    private String openSToken;
    private String openSecret;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getOpenSToken() {
        return openSToken;
    }

    public String getOpenSecret() {
        return openSecret;
    }

    /** Error code 1 is success. */
    public boolean isSuccess() {
        // Only exactly 1 succeeds: a new response still has the int default 0, so it counts as
        // failed until setErrorCode(1).
        return errorCode == 1;
    }
}
