/*
 * Describes a POST to the user host; three inPath params fill the query in order, and
 * service_token is the only other param.
 */
package com.kwai.opensdk.bind.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.opensdk.bind.model.BindRequestResult;

/** Moves the game account's phone binding to the number the service token (a code login) stands for. */
public interface KwaiChangePhoneRequest {

    /**
     * The game ids and token pick the account; the service token, taken from a successful SMS code
     * login, names the new number.
     */
    @POST(paramToJson = true, host = KwaiHttpHost.USER, path = "/change_phone?app_id=%1$s&game_id=%2$s&game_token=%3$s")
    KwaiHttp.KwaiHttpDescriber<BindRequestResult> requestChangePhone(
            @Param(value = "app_id", inPath = true) String appId,
            @Param(value = "game_id", inPath = true) String gameId,
            @Param(value = "game_token", inPath = true) String gameToken,
            @Param("service_token") String serviceToken);
}
