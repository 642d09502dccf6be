/*
 * Declares the server-time GET on the user host. The app id is its only parameter, and the answer
 * is read as a TimeConvertBean.
 */
package com.kwai.common.mock.login.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.GET;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.login.bean.TimeConvertBean;

public interface ServerTimeRequest {

    /** The game server's current time for the app, on the user host. */
    @GET(path = "/server_time", host = KwaiHttpHost.USER)
    KwaiHttp.KwaiHttpDescriber<TimeConvertBean> requestServerTime(
            @Param("app_id") String appId
    );
}
