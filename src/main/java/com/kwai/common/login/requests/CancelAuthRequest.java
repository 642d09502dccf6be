/*
 * Declares the POST call that revokes one device's authorization for an app. Both arguments are
 * marked inPath, and the path's positional placeholders %1$s and %2$s follow the same order,
 * app_id then device_id. Reordering either side would swap the values.
 */
package com.kwai.common.login.requests;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.login.bean.CancelAuthResponse;

public interface CancelAuthRequest {

    @POST(host = KwaiHttpHost.USER, path = "/device-management/cancel-authorized?app_id=%1$s&device_id=%2$s")
    KwaiHttp.KwaiHttpDescriber<CancelAuthResponse> cancelAuth(@Param(value = "app_id", inPath = true) String app_id, @Param(value = "device_id", inPath = true)String device_id);        //撤销授权
}
