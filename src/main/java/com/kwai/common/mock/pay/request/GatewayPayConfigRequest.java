/*
 * Declares the gateway's pay-config call. The four install flags are sent as strings rather than
 * booleans, so the caller must pass the text "true" or "false".
 */
package com.kwai.common.mock.pay.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.pay.bean.GatewayPayConfigBean;

public interface GatewayPayConfigRequest {

    /**
     * The pay methods open to the merchant, posted as PayManager.gateWatPayConfig posts them: the
     * merchant id and whether each wallet SDK and app is installed ("true"/"false").
     */
    @POST(host = KwaiHttpHost.PAY_GATEWAY, path = "/pay/trade/config")
    KwaiHttp.KwaiHttpDescriber<GatewayPayConfigBean> requestGatewayPayConfig(
            @Param("merchant_id") String merchantId,
            @Param("is_install_wechat_sdk") String isInstallWechatSdk,
            @Param("is_install_alipay_sdk") String isInstallAlipaySdk,
            @Param("is_install_wechat") String isInstallWechat,
            @Param("is_install_alipay") String isInstallAlipay
    );
}
