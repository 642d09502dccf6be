/*
 * Declares the POST to the black-tag host that logs in with a phone number and an SMS code. The
 * sid, phone, countryCode and smsCode go as request parameters, while the device id travels as the
 * did cookie.
 */
package com.kwai.opensdk.allin.channelphonebind.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.Cookie;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.opensdk.allin.channelphonebind.bean.BlackTagSMSCodeLogin;

public interface BlackTagSMSCodeLoginRequest {

    @POST(host = KwaiHttpHost.BLACK_TAG, path = "/pass/gamezt/login/mobileCode")
    KwaiHttp.KwaiHttpDescriber<BlackTagSMSCodeLogin> blackTagSMSCodeLogin(
            @Cookie("did") String did,
            @Param("sid") String sid,
            @Param("phone") String phone,
            @Param("countryCode") String countryCode,
            @Param("smsCode") String smsCode
    );

}
