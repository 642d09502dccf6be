/*
 * Wraps a refused gateway answer, whose message is built from it once, in the constructor.
 */
package com.kwai.opensdk.kwaigame.client.pay.exception;

import com.kwai.opensdk.kwaigame.client.pay.response.GatewayPayResponse;

/** A gateway request the server refused; the response holds its code and message. */
public class GatewayPayException extends Exception {
    private final GatewayPayResponse mResponse;

    public GatewayPayException(GatewayPayResponse response) {
        // Code "FAIL" and msg "bad sign" give the message "FAIL bad sign".
        super(response.mCode + " " + response.mMsg);
        mResponse = response;
    }

    public GatewayPayResponse getResponse() {
        return mResponse;
    }
}
