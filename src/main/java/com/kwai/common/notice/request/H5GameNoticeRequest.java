/*
 * Declares one POST call that the KwaiHttp layer builds from annotations: it targets the GAME host
 * path, is flagged paramToJson, and sends appId, noticeType, serverId and version, with the reply
 * typed as KwaiGameNoticeResBean.
 */
package com.kwai.common.notice.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.notice.bean.KwaiGameNoticeResBean;

public interface H5GameNoticeRequest {

    /**
     * Returns a describer rather than the bean itself; nothing in this interface sends the
     * request.
     */
    @POST(host = KwaiHttpHost.GAME, paramToJson = true, path = "/gm/external/SDK/notice")
    KwaiHttp.KwaiHttpDescriber<KwaiGameNoticeResBean> getGameNotice(@Param("appId") String appId,
                                                                    @Param("noticeType") int noticeType,
                                                                    @Param("serverId") String serverId,
                                                                    @Param("version") String version);
}
