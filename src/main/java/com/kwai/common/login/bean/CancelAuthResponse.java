/*
 * Envelope of the cancel-authorization call: a result code, an error message and a plain string
 * payload. It has no isSuccess helper, so callers must read result themselves.
 */
package com.kwai.common.login.bean;

public class CancelAuthResponse {

    private String data;
    private String error_msg;
    private int result;

    public String getData() {
        return data;
    }

    public String getError_msg() {
        return error_msg;
    }

    public int getResult() {
        return result;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
