/*
 * Declares a POST call to the pay host's /api/order/queryProductList path. It sends the app ID,
 * game ID and game token as parameters and maps the answer to QueryProductListResult.
 */
package com.kwai.common.pay.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.pay.model.QueryProductListResult;

public interface IQueryProductList {

    @POST(path = "/api/order/queryProductList",host = KwaiHttpHost.PAY)
    KwaiHttp.KwaiHttpDescriber<QueryProductListResult> queryProductList(
            @Param("app_id") String appId,
            @Param("game_id") String gameId,
            @Param("game_token") String gameToken
    );

}
