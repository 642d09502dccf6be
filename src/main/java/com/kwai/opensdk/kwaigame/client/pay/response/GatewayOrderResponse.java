/*
 * Filled from the order answer. Fields with @SerializedName map the snake_case keys, and the
 * others take their own names.
 */
package com.kwai.opensdk.kwaigame.client.pay.response;

import com.kwai.common.internal.gson.annotations.SerializedName;

/**
 * The pay server's order: result 1 with the order id, how it is paid ("pc": by QR code, "unified":
 * through the gateway pay SDK) and the signed gateway order; else the error message.
 */
public class GatewayOrderResponse {
    public int result;
    @SerializedName("error_msg")
    public String errorMsg;
    @SerializedName("order_id")
    public String orderId;
    @SerializedName("pay_type")
    public String payType;
    @SerializedName("merchant_id")
    public String merchantId;
    @SerializedName("biz_content")
    public String bizContent;
    /**
     * Copied unchanged into the PayOrder that is sent on to prepay.
     */
    public long timestamp;
    public String sign;
    public String version;
    public String format;
    @SerializedName("coupon_info")
    public String couponInfo;

    /**
     * Only result 1 counts, so a default 0 from a missing key is a failure.
     */
    public boolean isSuccess() {
        return result == 1;
    }
}
