/*
 * It is Serializable so it can ride as an Intent extra, the way GatewayPayImpl.openQrPay puts it.
 */
package com.kwai.opensdk.kwaigame.client.pay.params;

import com.kwai.common.pay.model.PayOrder;

import java.io.Serializable;

/** What the QR cashier desk is started with: the gateway order to pay. */
public class GatewayPayInputParams implements Serializable {
    public PayOrder mOrder;
}
