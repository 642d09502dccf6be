/*
 * Declares the POST to the black-tag host's mobile quick-login path as an annotated interface.
 * KwaiHttp.ins().create turns it into a request describer. Each @Param names a request parameter
 * of the same name.
 */
package com.kwai.opensdk.kwaigame.client.login.requests;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.Cookie;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.opensdk.kwaigame.client.login.requests.bean.BlackTagPhoneQuickLoginResult;

/**
 * Carrier one-click login at the black-tag passport: the carrier's token for this SIM's number is
 * exchanged for the account's tokens. The device id travels as the "did" cookie.
 */
public interface BlackTagPhoneQuickLoginRequest {

    /**
     * did goes as a cookie rather than a parameter; type is the carrier's int code.
     */
    @POST(host = KwaiHttpHost.BLACK_TAG, path = "/pass/gamezt/login/mobileQuick")
    KwaiHttp.KwaiHttpDescriber<BlackTagPhoneQuickLoginResult> phoneQuickLogin(
            @Cookie("did") String did,
            @Param("sid") String sid,
            @Param("appId") String appId,
            @Param("type") int type,
            @Param("token") String token,
            @Param("accessCode") String accessCode
    );
}
