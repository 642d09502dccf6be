/*
 * Declares the request for an app's option switches; KwaiHttp.create turns it into a call whose
 * JSON answer is read into a GlobalOptionBean.
 */
package com.kwai.common.internal.config;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.GET;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.option.GlobalOptionBean;

/**
 * The options config (KwaiGameConstant.getOptionConfigUrl): the server's switches for an app.
 */
public interface OptionConfigRequest {
    /**
     * Sent as a GET with query app_id, channel and sdk_version; a null argument is left out of the
     * query.
     */
    @GET(host = KwaiHttpHost.USER, path = "/options")
    KwaiHttp.KwaiHttpDescriber<GlobalOptionBean> requestOptions(@Param("app_id") String appId,
                                                                @Param("channel") String channel,
                                                                @Param("sdk_version") String sdkVersion);
}
