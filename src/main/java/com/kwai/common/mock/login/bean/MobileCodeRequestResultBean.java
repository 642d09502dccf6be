/*
 * MockLoginPresenter only toasts this answer, showing error_msg whenever result is anything but 1.
 */
package com.kwai.common.mock.login.bean;

/** The passport's answer to an SMS code request: result 1 when the code was sent. */
public class MobileCodeRequestResultBean {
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
