/*
 * Declares the GET call to the game host's developer-whitelist path that checkWhiteList uses,
 * sending app ID, config key and an ID as request parameters.
 */
package com.kwai.allin.testsuite;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.GET;
import com.kwai.common.internal.net.annotation.Param;

public interface TestSuiteRequest {

    @GET(host = KwaiHttpHost.GAME, path = "/game/whitelist/developer")
    KwaiHttp.KwaiHttpDescriber<TestSuiteResponse> getWhiteList(@Param("app_id") String appId,
                                                               @Param("config_key") String configKey,
                                                               @Param("game_id") String gameId);
}
