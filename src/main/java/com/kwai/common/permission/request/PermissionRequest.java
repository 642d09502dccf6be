/*
 * Declares the GET that fetches hint texts. All permission names go as one string parameter.
 */
package com.kwai.common.permission.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.GET;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.permission.bean.PermissionBean;

/**
 * Hint texts for the permissions the SDK asks for.
 */
public interface PermissionRequest {
    @GET(host = KwaiHttpHost.USER, path = "/permission/info")
    KwaiHttp.KwaiHttpDescriber<PermissionBean> requestPermissionInfo(@Param("permissions") String permissions);
}
