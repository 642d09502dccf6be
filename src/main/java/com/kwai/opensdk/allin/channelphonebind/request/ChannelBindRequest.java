/*
 * Declares the bind call to the user host. The path's %1$s to %4$s are positional format slots,
 * filled in declared order by the four arguments marked inPath. service_token is the only plain
 * parameter, and paramToJson is set for the request.
 */
package com.kwai.opensdk.allin.channelphonebind.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.opensdk.allin.channelphonebind.bean.BindRequestResult;

public interface ChannelBindRequest {

    @POST(paramToJson = true, host = KwaiHttpHost.USER, path = "/bind?platform=%1$s&app_id=%2$s&game_id=%3$s&game_token=%4$s")
    KwaiHttp.KwaiHttpDescriber<BindRequestResult> requestBind(
            @Param(value = "platform", inPath = true) String platform
            , @Param(value = "app_id", inPath = true) String app_id
            , @Param(value = "game_id", inPath = true) String game_id
            , @Param(value = "game_token", inPath = true) String game_token
            , @Param("service_token") String service_token);
}
