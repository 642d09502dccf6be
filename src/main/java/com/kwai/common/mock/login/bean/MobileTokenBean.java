/*
 * Parsed answer of both the SMS-code login and the multi-user token login, which
 * MockLoginPresenter handles in one subscriber. The multi-user case is checked before result, so
 * an answer with a token and a non-empty list opens the account pick even if result is not 1.
 */
package com.kwai.common.mock.login.bean;

import android.text.TextUtils;

import com.kwai.common.internal.gson.annotations.SerializedName;

import java.util.List;

/**
 * The passport's answer to an SMS-code login: result 1 with the user id and the service token of
 * the "kuaishou.oauth" sid. A phone with several accounts answers instead with userInfos and a
 * multiUserToken, and the chosen account is then logged in with that token.
 */
public class MobileTokenBean {
    private int result;
    private String error_msg;
    private long userId;
    /**
     * The JSON key contains a dot, so the field needs this mapping; its value becomes the token of
     * the game login.
     */
    @SerializedName("kuaishou.oauth_st")
    private String serviceToken;
    private String multiUserToken;
    private List<UserInfosBean> userInfos;

    public boolean isSuccess() {
        return result == 1;
    }

    public int getResult() {
        return result;
    }

    public String getError_msg() {
        return error_msg;
    }

    public long getUserId() {
        return userId;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public String getMultiUserToken() {
        return multiUserToken;
    }

    public List<UserInfosBean> getUserInfos() {
        return userInfos;
    }

    /** True when the phone has several accounts and one must be picked. */
    public boolean isMultiUser() {
        // All three conditions must hold: a non-empty token, a non-null list and at least one
        // entry. A token with an empty list falls through to the single-account path.
        return !TextUtils.isEmpty(multiUserToken) && userInfos != null && !userInfos.isEmpty();
    }

    /** One account of the phone. */
    public static class UserInfosBean {
        private long userId;
        private String name;

        public long getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }
    }
}
