/*
 * Declares the refresh-token call on the user host as an annotated interface.
 * KwaiHttp.ins().create builds a request describer from an interface like this one, as
 * MockUserModel does with its own. The GameLoginBean in the answer carries the new game token.
 */
package com.kwai.common.mock.login.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.login.bean.GameLoginBean;

public interface RefreshTokenRequest {

    /** A new game token for the game id, in exchange for its refresh token. */
    @POST(path = "/refresh_token", host = KwaiHttpHost.USER)
    KwaiHttp.KwaiHttpDescriber<GameLoginBean> refreshToken(
            @Param("app_id") String appId,
            @Param("game_id") String gameId,
            @Param("refresh_token") String refreshToken
    );
}
