/*
 * Only isSuccess interprets the answer: it needs an exact, case-sensitive match of code to
 * SUCCESS, so a null code fails.
 */
package com.kwai.opensdk.kwaigame.client.pay.response;

/** The QR code made for an order: where its image is, or the server's refusal code and message. */
public class GatewayQrPayResponse {
    public String code;
    public String msg;
    public String qrcode_url;

    public boolean isSuccess() {
        return "SUCCESS".equals(code);
    }
}
