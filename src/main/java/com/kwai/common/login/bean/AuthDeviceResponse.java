/*
 * Envelope of the authorized-devices query: a result code, an error message and the device list.
 * isSuccess treats only result == 1 as success, so 0, the default when result is never set, counts
 * as failure.
 */
package com.kwai.common.login.bean;

import java.util.List;

public class AuthDeviceResponse {
    private List<AuthDeviceBean> data;
    private String error_msg;
    private int result;

    public List<AuthDeviceBean> getData() {
        return data;
    }

    public String getError_msg() {
        return error_msg;
    }

    public int getResult() {
        return result;
    }

    public boolean isSuccess() {
        return result == 1;
    }

    public void setData(List<AuthDeviceBean> data) {
        this.data = data;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
