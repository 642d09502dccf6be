package com.kwai.opensdk.kwaigame.client.login.model;

import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.opensdk.kwaigame.client.login.requests.bean.BlackTagPhoneQuickLoginResult;

/** The black-tag passport's carrier one-click login, and the tokens it gave. */
public class BlackTagLoginModel {
    private static final BlackTagLoginModel INSTANCE = new BlackTagLoginModel();

    private String mServiceToken;
    private String mOauthToken;

    /** The passport's one-click login request. */
    public interface PhoneQuickLoginRequest {
        @POST(host = KwaiHttpHost.BLACK_TAG, path = "/pass/gamezt/login/quickLogin")
        KwaiHttp.KwaiHttpDescriber<BlackTagPhoneQuickLoginResult> login(
                @Param("sid") String sid,
                @Param("appId") String appId,
                @Param("operator") int operator,
                @Param("token") String token,
                @Param("accessCode") String accessCode);
    }

    public static BlackTagLoginModel getInstance() {
        return INSTANCE;
    }

    public KwaiHttp.KwaiHttpDescriber<BlackTagPhoneQuickLoginResult> phoneQuickLogin(String appId, int operator,
                                                                                      String token, String accessCode) {
        return KwaiHttp.ins().create(PhoneQuickLoginRequest.class)
                .login(ConfigTask.getPassportSID(), appId, operator, token, accessCode);
    }

    public String getServiceToken() {
        return mServiceToken;
    }

    public void setServiceToken(String serviceToken) {
        mServiceToken = serviceToken;
    }

    public String getOauthToken() {
        return mOauthToken;
    }

    public void setOauthToken(String oauthToken) {
        mOauthToken = oauthToken;
    }
}
