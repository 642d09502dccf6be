/*
 * Declares the user_info GET call on the user host. The app id, game id and game token become
 * request parameters. The method returns a describer typed to User rather than the profile itself.
 */
package com.kwai.common.user.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.GET;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.user.User;

public interface UserInfoRequest {

    /** The logged-in player's profile from the user host's user_info. */
    @GET(path = "/user_info", host = KwaiHttpHost.USER)
    KwaiHttp.KwaiHttpDescriber<User> requestUserInfo(
            @Param("app_id") String appId,
            @Param("game_id") String gameId,
            @Param("game_token") String gameToken
    );
}
