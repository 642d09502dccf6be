/*
 * Declares the user host's status call. It sends the app id, game id, game token, an action and a
 * duration, all as strings.
 */
package com.kwai.common.mock.user.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.user.bean.UserStatusBean;

public interface UserStatusRequest {

    /** The player's anti-addiction status; action "QUERY" only reads it. */
    @POST(path = "/user_status", host = KwaiHttpHost.USER)
    KwaiHttp.KwaiHttpDescriber<UserStatusBean> requestUserStatus(
            @Param("app_id") String appId,
            @Param("game_id") String gameId,
            @Param("game_token") String gameToken,
            @Param("action") String action,
            @Param("duration") String duration
    );
}
