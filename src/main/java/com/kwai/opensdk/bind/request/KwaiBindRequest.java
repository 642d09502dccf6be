/*
 * Declarative POST description that KwaiHttp turns into a call on the user host; the inPath params
 * fill the query string, and the other params are sent with paramToJson set.
 */
package com.kwai.opensdk.bind.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.opensdk.bind.model.BindRequestResult;

import java.util.Map;

/**
 * Binds a platform account (its OAuth code, service token or the third party's login extras) to
 * the game account. The four inPath params fill %1$s to %4$s in declaration order.
 */
public interface KwaiBindRequest {

    /**
     * With platform "qq", app id "a", game id "g" and token "t", the path becomes
     * /bind?platform=qq&app_id=a&game_id=g&game_token=t; values are substituted by position, so
     * reordering the parameters changes the url.
     */
    @POST(paramToJson = true, host = KwaiHttpHost.USER, path = "/bind?platform=%1$s&app_id=%2$s&game_id=%3$s&game_token=%4$s")
    KwaiHttp.KwaiHttpDescriber<BindRequestResult> requestBind(
            @Param(value = "platform", inPath = true) String platform,
            @Param(value = "app_id", inPath = true) String appId,
            @Param(value = "game_id", inPath = true) String gameId,
            @Param(value = "game_token", inPath = true) String gameToken,
            @Param("code") String oauthCode,
            @Param("service_token") String serviceToken,
            @Param(value = "extras", notToString = true) Map<String, String> extras);
}
