/*
 * Declares the gateway's unified prepay. The two inPath parameters fill the positional slots %1$s
 * and %2$s of the path, provider first and type second. For example, provider "P" and type "T"
 * give /pay/trade/prepay/P/T. The remaining fields go in the form.
 */
package com.kwai.common.mock.pay.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.pay.bean.PrepayBean;

public interface PrepayRequest {

    /**
     * The gateway's unified prepay, as PayManager.gatewayPayPrepay sends it: provider and type in
     * the path, then the signed order fields.
     */
    @POST(host = KwaiHttpHost.PAY_GATEWAY, path = "/pay/trade/prepay/%1$s/%2$s")
    KwaiHttp.KwaiHttpDescriber<PrepayBean> prePay(
            @Param(value = "provider", inPath = true) String provider,
            @Param(value = "TYPE", inPath = true) String type,
            @Param("merchant_id") String merchantId,
            @Param("timestamp") String timestamp,
            @Param("version") String version,
            @Param("format") String format,
            @Param("sign") String sign,
            @Param("biz_content") String bizContent
    );
}
