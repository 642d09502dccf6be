/*
 * Declares a GET call to the "/jump" path on the USER host whose result is described as a
 * GameJumpConfigBean.
 */
package com.kwai.common.quickjump.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.GET;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.option.GameJumpConfigBean;

public interface QuickJumpConfigRequest {
    @GET(host= KwaiHttpHost.USER,path="/jump")
    KwaiHttp.KwaiHttpDescriber<GameJumpConfigBean> requestGameJumpConfig(@Param("app_id") String appId,
                                                                         @Param("platform") String platform,
                                                                         @Param("server_id") String serverId,
                                                                         @Param("role_level") String roleLevel);
}
