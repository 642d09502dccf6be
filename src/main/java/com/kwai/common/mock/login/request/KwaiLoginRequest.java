/*
 * Declares the login call as a request description: the annotations give host, path and form field
 * names, and the returned describer is subscribed to for the answer parsed into GameLoginBean.
 */
package com.kwai.common.mock.login.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.login.bean.GameLoginBean;

public interface KwaiLoginRequest {

    /**
     * Logs in to the user host with a login type and a token of that type; "pack_token_conv"
     * exchanges a host game's token for one of this app.
     */
    @POST(path = "/login", host = KwaiHttpHost.USER)
    KwaiHttp.KwaiHttpDescriber<GameLoginBean> login(
            @Param("type") String type,
            @Param("app_id") String appId,
            @Param("game_id") String gameId,
            @Param("game_token") String gameToken
    );
}
