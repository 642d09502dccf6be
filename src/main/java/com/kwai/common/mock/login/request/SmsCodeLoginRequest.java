/*
 * Declares the passport's SMS-code login on the black-tag host. Every field, createId included,
 * goes as a string, so the flag is the text "true" rather than a boolean. The answer is a
 * MobileTokenBean.
 */
package com.kwai.common.mock.login.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.login.bean.MobileTokenBean;

public interface SmsCodeLoginRequest {

    /** Logs in to the passport with the phone and its SMS code; createId "true" signs a new phone up. */
    @POST(host = KwaiHttpHost.BLACK_TAG, path = "/pass/kuaishou/login/mobileCode")
    KwaiHttp.KwaiHttpDescriber<MobileTokenBean> requestMobileToken(
            @Param("sid") String sid,
            @Param("mobile") String mobile,
            @Param("mobileCountryCode") String mobileCountryCode,
            @Param("smsCode") String smsCode,
            @Param("createId") String createId
    );
}
