/*
 * The fields are final and set once by the constructor. Nothing here checks mCode, so each caller
 * decides what counts as success.
 */
package com.kwai.opensdk.kwaigame.client.pay.response;

/** A gateway answer: its code ("SUCCESS" when done), message and data. */
public class GatewayPayResponse<T> {
    public final String mCode;
    public final String mMsg;
    public final T mData;

    public GatewayPayResponse(String code, String msg, T data) {
        mCode = code;
        mMsg = msg;
        mData = data;
    }
}
