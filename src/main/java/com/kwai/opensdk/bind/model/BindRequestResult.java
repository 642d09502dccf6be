/*
 * Response bean; isSuccess reduces the numeric result to result == 1, so 0, 2 or any other code
 * counts as failure, and a default instance reads as failed.
 */
package com.kwai.opensdk.bind.model;

import com.kwai.common.mock.user.bean.PlatformAccountBean;

import java.util.List;

/** The user server's answer to a bind: result 1 with the accounts now bound, otherwise error_msg. */
public class BindRequestResult {
    private int result;
    private String error_msg;
    private List<PlatformAccountBean> platform_account;

    public boolean isSuccess() {
        return result == 1;
    }

    public int getResult() {
        return result;
    }

    public String getError_msg() {
        return error_msg;
    }

    public List<PlatformAccountBean> getPlatform_account() {
        return platform_account;
    }
}
