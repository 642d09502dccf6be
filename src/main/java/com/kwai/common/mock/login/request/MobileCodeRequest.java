/*
 * Declares the SMS code request on the BLACK_TAG host. The presenter hands the model a fixed
 * country code and only toasts the MobileCodeRequestResultBean that comes back.
 */
package com.kwai.common.mock.login.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.login.bean.MobileCodeRequestResultBean;

public interface MobileCodeRequest {

    /** Asks the passport to text a login code to the phone (type is the SMS template). */
    @POST(host = KwaiHttpHost.BLACK_TAG, path = "/pass/kuaishou/sms/requestMobileCode")
    KwaiHttp.KwaiHttpDescriber<MobileCodeRequestResultBean> requestMobileCode(
            @Param("sid") String sid,
            @Param("type") String type,
            @Param("mobile") String mobile,
            @Param("mobileCountryCode") String mobileCountryCode
    );
}
