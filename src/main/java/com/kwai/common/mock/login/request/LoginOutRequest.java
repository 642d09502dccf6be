/*
 * Declares the logout POST, which sends the current session's game id and token with the app id.
 * The answer parses into LogoutBean, where result 1 means success.
 */
package com.kwai.common.mock.login.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.login.bean.LogoutBean;

public interface LoginOutRequest {

    /** Ends the game session of the game token on the user host. */
    @POST(path = "/logout", host = KwaiHttpHost.USER)
    KwaiHttp.KwaiHttpDescriber<LogoutBean> logout(
            @Param("app_id") String appId,
            @Param("game_id") String gameId,
            @Param("game_token") String gameToken
    );
}
