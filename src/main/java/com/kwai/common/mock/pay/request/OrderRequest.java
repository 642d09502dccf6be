/*
 * Declares the pay server's order call with twenty-two form fields, all sent as strings.
 */
package com.kwai.common.mock.pay.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.pay.bean.OrderBean;

public interface OrderRequest {

    /** Places an order on the pay server (KwaiGameConstant.getOrderUrl's path). */
    @POST(host = KwaiHttpHost.PAY, path = "/api/order")
    KwaiHttp.KwaiHttpDescriber<OrderBean> requestOrder(
            @Param("app_id") String appId,
            @Param("channel") String channel,
            @Param("role_id") String roleId,
            @Param("role_name") String roleName,
            @Param("role_level") String roleLevel,
            @Param("server_id") String serverId,
            @Param("server_name") String serverName,
            @Param("product_id") String productId,
            @Param("product_name") String productName,
            @Param("product_desc") String productDesc,
            @Param("price") String price,
            @Param("coin_name") String coinName,
            @Param("notify_url") String notifyUrl,
            @Param("user_ip") String userIp,
            @Param("extension") String extension,
            @Param("game_id") String gameId,
            @Param("sign") String sign,
            @Param("order_id") String orderId,
            @Param("point_id") String pointId,
            @Param("point_count") String pointCount,
            @Param("product_num") String productNum,
            @Param("coupon_id") String couponId
    );
}
