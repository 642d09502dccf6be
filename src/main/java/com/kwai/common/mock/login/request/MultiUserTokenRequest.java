/*
 * Declares the second passport step for a phone with several accounts: the multiUserToken from the
 * first MobileTokenBean is sent back with the chosen targetUserId. The answer is again a
 * MobileTokenBean, handled by the same subscriber as the SMS login.
 */
package com.kwai.common.mock.login.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.login.bean.MobileTokenBean;

public interface MultiUserTokenRequest {

    /** Logs in the account picked among the phone's accounts, with the multi-user token. */
    @POST(host = KwaiHttpHost.BLACK_TAG, path = "/pass/kuaishou/login/multiUserToken")
    KwaiHttp.KwaiHttpDescriber<MobileTokenBean> requestMultiUserToken(
            @Param("sid") String sid,
            @Param("mobile") String mobile,
            @Param("multiUserToken") String multiUserToken,
            @Param("targetUserId") String targetUserId,
            @Param("mobileCountryCode") String mobileCountryCode
    );
}
