/*
 * Declares an HTTP call instead of running one. The GET annotation names the user host and path,
 * and each Param annotation maps a method argument onto a request parameter. Calling the method
 * returns a KwaiHttp.KwaiHttpDescriber typed to UserGiftConfigBean, not the bean itself.
 */
package com.kwai.common.user.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.GET;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.user.baan.UserGiftConfigBean;

public interface UserGiftConfigRequest {

    /** The gifts of the app's gift activity of that type ("2": phone binding). */
    @GET(host = KwaiHttpHost.USER, path = "/gift-pack/config")
    KwaiHttp.KwaiHttpDescriber<UserGiftConfigBean> requestUserGiftConfig(
            @Param("app_id") String appId,
            @Param("activity_type") String activityType
    );
}
