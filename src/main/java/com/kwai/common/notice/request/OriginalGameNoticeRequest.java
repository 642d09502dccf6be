/*
 * Declares one POST call for the notice endpoint ending in "/original". It uses the GAME_NOTICE
 * host, and its four parameters and its KwaiGameNoticeResBean reply match the GAME-host notice
 * request.
 */
package com.kwai.common.notice.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.notice.bean.KwaiGameNoticeResBean;

public interface OriginalGameNoticeRequest {

    /**
     * Only the host constant and the "/original" path differ from the GAME-host notice request;
     * callers can pick either with the same arguments.
     */
    @POST(host = KwaiHttpHost.GAME_NOTICE, paramToJson = true, path = "/gm/external/SDK/notice/original")
    KwaiHttp.KwaiHttpDescriber<KwaiGameNoticeResBean> getGameNotice(@Param("appId") String appId,
                                                                    @Param("noticeType") int noticeType,
                                                                    @Param("serverId") String serverId,
                                                                    @Param("version") String version);
}
