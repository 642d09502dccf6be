/*
 * Holds the gateway's pay-config reply. isSuccess compares code with "SUCCESS" case-sensitively,
 * so a null, missing or lower-case code counts as failure.
 */
package com.kwai.common.mock.pay.bean;

/** The gateway's answer to pay/trade/config: code "SUCCESS" when the merchant can pay. */
public class GatewayPayConfigBean {
    private String code;
    private String msg;

    public boolean isSuccess() {
        return "SUCCESS".equals(code);
    }
}
