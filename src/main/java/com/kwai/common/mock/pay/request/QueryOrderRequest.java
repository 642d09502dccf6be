/*
 * Declares the GET that reads an order's state by order id and app id.
 */
package com.kwai.common.mock.pay.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.GET;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.pay.bean.QueryOrderBean;

public interface QueryOrderRequest {

    /** The state of an order (KwaiGameConstant.getOrderQueryUrl's path). */
    @GET(host = KwaiHttpHost.PAY, path = "/api/order/query")
    KwaiHttp.KwaiHttpDescriber<QueryOrderBean> requestQueryOrder(
            @Param("order_id") String orderId,
            @Param("app_id") String appId
    );
}
