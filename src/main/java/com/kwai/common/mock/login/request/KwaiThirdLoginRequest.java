/*
 * Uses the same host and path as KwaiLoginRequest but sends open_id and access_token instead of
 * the app and game ids; the type value names the third party.
 */
package com.kwai.common.mock.login.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.login.bean.GameLoginBean;

public interface KwaiThirdLoginRequest {

    /** Logs in to the user host with a third party's account (its open id and access token). */
    @POST(path = "/login", host = KwaiHttpHost.USER)
    KwaiHttp.KwaiHttpDescriber<GameLoginBean> login(
            @Param("type") String thirdParty,
            @Param("open_id") String openId,
            @Param("access_token") String accessToken
    );
}
