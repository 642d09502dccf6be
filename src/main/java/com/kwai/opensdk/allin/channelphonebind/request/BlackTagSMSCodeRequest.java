/*
 * Declares the POST to the black-tag host that asks for an SMS code to be sent to a phone. The
 * sid, type, phone and countryCode go as request parameters, and the device id goes as the did
 * cookie.
 */
package com.kwai.opensdk.allin.channelphonebind.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.Cookie;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.opensdk.allin.channelphonebind.bean.BlackTagSMSCodeResult;

public interface BlackTagSMSCodeRequest {

    @POST(host = KwaiHttpHost.BLACK_TAG, path = "/pass/gamezt/sms/code")
    KwaiHttp.KwaiHttpDescriber<BlackTagSMSCodeResult> requestSMSCode(
            @Cookie("did") String did,
            @Param("sid") String sid,
            @Param("type") String type,
            @Param("phone") String phone,
            @Param("countryCode") String countryCode
    );
}
