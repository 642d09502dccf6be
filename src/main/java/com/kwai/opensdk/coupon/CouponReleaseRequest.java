/*
 * Describes the coupon-release POST to the pay host; its answer is parsed into the same
 * GatewayOrderResponse type that orders use.
 */
package com.kwai.opensdk.coupon;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayOrderResponse;

/**
 * Unlike the user-host requests, every parameter here is a plain named param, and paramToJson
 * keeps its default.
 */
public interface CouponReleaseRequest {

    /** Gives back the coupon an unpaid order holds, so the player may use it again. */
    @POST(host = KwaiHttpHost.PAY, path = "/api/coupon/release")
    KwaiHttp.KwaiHttpDescriber<GatewayOrderResponse> releaseCoupon(
            @Param("app_id") String appId,
            @Param("game_id") String gameId,
            @Param("game_token") String gameToken,
            @Param("order_id") String orderId
    );
}
