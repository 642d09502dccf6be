/*
 * Picks the base URLs for the pay gateway, the QR-code pay page and the pay-status service. Each
 * one switches between the test and online environments.
 */
package com.kwai.opensdk.kwaigame.client.pay.constants;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.config.CommonConfigManager;

public class PayConstant {


    //网关支付
    public static final String GATEWAY_PAY_BASE_URL_ONLINE = KwaiGameConstant.HOST_PAY_GATEWAY_ONLINE + "/";
    public static final String GATEWAY_PAY_BASE_URL_TEST = KwaiGameConstant.HOST_PAY_GATEWAY_TEST + "/";


    //获取二维码url
    public static final String GATEWAY_PAY_QR_URL_ONLINE = "https://qr.pay.example/game-pay-qrAnd/index";
    public static final String GATEWAY_PAY_QR_URL_TEST = "https://h5.staging.example/game-pay-qrAnd/index";

    //获取支付状态
    public static final String GATEWAY_PAY_QR_STATUS_URL_ONLINE = KwaiGameConstant.HOST_PAY_ONLINE;
    public static final String GATEWAY_PAY_QR_STATUS_URL_TEST = KwaiGameConstant.HOST_PAY_TEST;


    public static String getPayHost() {
        // The hosts are read on each call, so a host set after this class loads (setEnv) is used.
        return (CommonConfigManager.isTestEnv() ? KwaiGameConstant.HOST_PAY_GATEWAY_TEST : KwaiGameConstant.HOST_PAY_GATEWAY_ONLINE) + "/";
    }


    /**
     * The QR page URLs are fixed literals, so only the environment flag changes the result. Unlike
     * getPayHost, no trailing slash is added.
     */
    public static String getQrPayUrl() {
        return CommonConfigManager.isTestEnv() ? GATEWAY_PAY_QR_URL_TEST : GATEWAY_PAY_QR_URL_ONLINE;
    }


    public static String getQrPayStatusUrl() {
        // No trailing slash is added here. That is why getQrPayStatus appends a path that begins
        // with "/".
        return CommonConfigManager.isTestEnv() ? KwaiGameConstant.HOST_PAY_TEST : KwaiGameConstant.HOST_PAY_ONLINE;
    }


}
