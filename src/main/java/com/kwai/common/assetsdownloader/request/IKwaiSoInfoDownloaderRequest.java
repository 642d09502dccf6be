/*
 * Describes a GET to the user host's /so-hot-update/so-info path with app_id as a parameter, and
 * types the reply as a KwaiSoResponseBean holding the so list and update type.
 */
package com.kwai.common.assetsdownloader.request;

import com.kwai.common.assetsdownloader.bean.KwaiSoResponseBean;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.GET;
import com.kwai.common.internal.net.annotation.Param;

public interface IKwaiSoInfoDownloaderRequest {
  @GET(host = KwaiHttpHost.USER, path = "/so-hot-update/so-info")
  KwaiHttp.KwaiHttpDescriber<KwaiSoResponseBean> requestSoInfo(@Param("app_id") String appId);
}
