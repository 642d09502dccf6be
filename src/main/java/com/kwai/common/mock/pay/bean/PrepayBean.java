/*
 * Maps the gateway prepay reply. Unlike the pay-server beans, it signals success by the text code
 * "SUCCESS" rather than by result 1.
 */
package com.kwai.common.mock.pay.bean;

/**
 * The gateway's answer to a prepay: trade numbers, and the referer and provider_config (the form
 * posted to the provider's page). Code "SUCCESS" on success.
 */
public class PrepayBean {
    private String code;
    private String msg;
    private String out_trade_no;
    private String gateway_trade_no;
    private String referer;
    private String provider_config;

    public boolean isSuccess() {
        return "SUCCESS".equals(code);
    }

    public String getReferer() {
        return referer;
    }

    public String getProvider_config() {
        return provider_config;
    }
}
