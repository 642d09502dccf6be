/*
 * Declares a POST call to the pay host's /notify/query/mycard path. The app ID, order number and
 * trade sequence are sent as a JSON body, and the answer maps to QueryMycardResponse.
 */
package com.kwai.common.pay;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;

public interface QueryMycardRequest
{
    @POST(path = "/notify/query/mycard", host = KwaiHttpHost.PAY, paramToJson = true)
    KwaiHttp.KwaiHttpDescriber<QueryMycardResponse> subscribeQuery(
            @Param("app_id") String appID,
            @Param("out_order_no") String orderId,
            @Param("trade_seq") String tradeSeq
    );
}
