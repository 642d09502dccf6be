/*
 * Declares a GET for passport details on the user host, keyed by the session's game id and refresh
 * token, with the answer parsed into PassportInfoBean. The presenter asks the model for it after
 * every successful game login, passing the SDK version.
 */
package com.kwai.common.mock.login.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.GET;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.login.bean.PassportInfoBean;

public interface PassportInfoRequest {

    /** The passport info of the login (KwaiGameConstant.getPassportInfoUrl's path). */
    @GET(path = "/passport/token", host = KwaiHttpHost.USER)
    KwaiHttp.KwaiHttpDescriber<PassportInfoBean> requestPassportInfo(
            @Param("game_id") String gameId,
            @Param("refresh_token") String refreshToken,
            @Param("app_id") String appId,
            @Param("sdk_version") String sdkVersion
    );
}
