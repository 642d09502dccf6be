/*
 * Read-only result holder; nothing in the class sets its fields, so a fresh instance reads code 0,
 * a null message and an empty list.
 */
package com.kwai.opensdk.allin.internal.bind;

import com.kwai.common.mock.user.bean.PlatformAccountBean;

import java.util.ArrayList;
import java.util.List;

/** The maker's-app bind page's answer: code (1 bound, 1014 cancelled), message and the accounts now bound. */
public class GameBindKwaiResponse {
    private int errorCode;
    private String errorMsg;
    /**
     * Starts empty rather than null, so the getter returns a live, mutable list that callers can
     * iterate directly.
     */
    private List<PlatformAccountBean> platformAccountBeans = new ArrayList<>();

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<PlatformAccountBean> getPlatformAccountBeans() {
        return platformAccountBeans;
    }
}
