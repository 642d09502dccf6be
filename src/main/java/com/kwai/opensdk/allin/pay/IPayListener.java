/*
 * Two callbacks: one when the pay client was reached, one for a failure with a status code and
 * message.
 */
package com.kwai.opensdk.allin.pay;

/**
 * A listener for pay results. provider is the pay channel (e.g. "qr_pay"); code is the result
 * status such as "CANCEL" or "UNKNOWN".
 */
public interface IPayListener {

    void onCallPayClientSuccess(String provider, String merchantId);

    void onPayFailure(String code, String msg, String provider, String merchantId);
}
