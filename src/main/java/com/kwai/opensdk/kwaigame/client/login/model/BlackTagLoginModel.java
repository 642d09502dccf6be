/*
 * Builds the carrier quick-login request and stores tokens handed to it. phoneQuickLogin adds the
 * device id and passport sid to the caller's values and returns an unsent describer, which the
 * caller must subscribe to or run. The setters keep the latest service and OAuth tokens in one
 * process-wide instance, replacing earlier ones.
 */
package com.kwai.opensdk.kwaigame.client.login.model;

import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.kwaigame.client.login.requests.BlackTagPhoneQuickLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.requests.bean.BlackTagPhoneQuickLoginResult;

/**
 * The black-tag (passport) login: exchanges a carrier's one-click token for the account's tokens,
 * and keeps the service and OAuth tokens of the latest login.
 */
public class BlackTagLoginModel {
    private static final BlackTagLoginModel INSTANCE = new BlackTagLoginModel();

    /**
     * Written only through the setters; nothing in this class reads them.
     */
    private String serviceToken;
    private String oauthToken;

    private BlackTagLoginModel() {
    }

    public static BlackTagLoginModel getInstance() {
        return INSTANCE;
    }

    /** type is the carrier's PWFreeType value; token and accessCode are what the carrier handed out. */
    public KwaiHttp.KwaiHttpDescriber<BlackTagPhoneQuickLoginResult> phoneQuickLogin(String appId, int type, String token, String accessCode) {
        return KwaiHttp.ins().create(BlackTagPhoneQuickLoginRequest.class)
                .phoneQuickLogin(DataUtil.getDeviceId(), ConfigTask.getPassportSID(), appId, type, token, accessCode);
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }
}
