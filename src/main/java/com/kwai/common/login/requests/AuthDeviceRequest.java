/*
 * Declares the GET call that lists the authorized devices for one app. The argument is passed
 * under the name app_id, and the reply is read as AuthDeviceResponse.
 */
package com.kwai.common.login.requests;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.GET;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.login.bean.AuthDeviceResponse;

public interface AuthDeviceRequest {

    @GET(host = KwaiHttpHost.USER, path = "/device-management/authorized-devices")
    KwaiHttp.KwaiHttpDescriber<AuthDeviceResponse> getAuthDevices(@Param("app_id") String app_id);     //查询授权设备
}
