/*
 * GatewayPayImpl reads only mOutTradeNo, which it sends on to the gateway pay SDK as outTradeNo.
 */
package com.kwai.opensdk.kwaigame.client.pay.response;

/** The gateway's unified order: its trade numbers, referer and the provider's own settings. */
public class GatewayPayPrepayResponse {
    public String mOutTradeNo;
    public String mGatewayTradeNo;
    public String mReferer;
    public String mProviderConfig;
}
