/*
 * Declares the QR-code call for KwaiHttp. The describer it returns is run to get a
 * GatewayQrPayResponse, whose isSuccess checks for code SUCCESS.
 */
package com.kwai.opensdk.kwaigame.client.pay.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayQrPayResponse;

/**
 * The arguments are positional: the order id comes first, then the merchant id.
 */
public interface QrPayRequest {

    /** Has the pay server make the QR code a player scans to pay that order. */
    @POST(host = KwaiHttpHost.PAY, path = "/api/order/qrcode")
    KwaiHttp.KwaiHttpDescriber<GatewayQrPayResponse> generatePayQr(
            @Param("order_id") String orderId,
            @Param("merchant_id") String merchantId
    );
}
