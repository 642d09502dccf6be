/*
 * Pairs a signed order with the provider string that fills the provider slot of the prepay path.
 */
package com.kwai.common.pay.model;

/** A gateway payment: the signed order and the chosen provider. */
public class PayParams {
    public PayOrder mOrder;
    public String mProvider;
}
