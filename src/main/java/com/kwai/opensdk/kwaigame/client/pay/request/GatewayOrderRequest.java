/*
 * Describes the order call for KwaiHttp. create(GatewayOrderRequest.class) turns this interface
 * into a request, each @Param gives the name an argument is sent under, and requestSync returns
 * the answer parsed as GatewayOrderResponse.
 */
package com.kwai.opensdk.kwaigame.client.pay.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayOrderResponse;

/**
 * All parameters are positional strings, so swapping two still compiles but sends each value under
 * the other's name. GatewayPayImpl passes them in exactly this order, and numbers such as price
 * must be turned into text before the call.
 */
public interface GatewayOrderRequest {

    /**
     * Places the game's order for the logged-in player on the pay server
     * (KwaiGameConstant.getOrderUrl's path); the answer is the gateway order to pay.
     */
    @POST(host = KwaiHttpHost.PAY, path = "/api/order")
    KwaiHttp.KwaiHttpDescriber<GatewayOrderResponse> requestOrder(
            @Param("app_id") String appId,
            @Param("game_id") String gameId,
            @Param("game_token") String gameToken,
            @Param("channel") String channel,
            @Param("role_id") String roleId,
            @Param("role_name") String roleName,
            @Param("role_level") String roleLevel,
            @Param("server_id") String serverId,
            @Param("server_name") String serverName,
            @Param("product_id") String productId,
            @Param("product_name") String productName,
            @Param("product_desc") String productDesc,
            @Param("product_num") String productNum,
            @Param("price") String price,
            @Param("coin_name") String coinName,
            @Param("merchant_name") String merchantName,
            @Param("notify_url") String notifyUrl,
            @Param("user_ip") String userIp,
            @Param("extension") String extension,
            @Param("sign") String sign,
            @Param("order_id") String orderId
    );
}
