/*
 * Describes the unbind POST to the user host; it has the same query layout as bind but declares no
 * other params.
 */
package com.kwai.opensdk.bind.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.opensdk.bind.model.UnBindRequestResult;

/** Removes the platform's account from the game account. */
public interface KwaiUnBindRequest {

    /**
     * All four params are inPath and fill %1$s to %4$s in order, so platform "wechat" with a, g
     * and t gives /unbind?platform=wechat&app_id=a&game_id=g&game_token=t.
     */
    @POST(paramToJson = true, host = KwaiHttpHost.USER, path = "/unbind?platform=%1$s&app_id=%2$s&game_id=%3$s&game_token=%4$s")
    KwaiHttp.KwaiHttpDescriber<UnBindRequestResult> unBindRequest(
            @Param(value = "platform", inPath = true) String platform,
            @Param(value = "app_id", inPath = true) String appId,
            @Param(value = "game_id", inPath = true) String gameId,
            @Param(value = "game_token", inPath = true) String gameToken);
}
