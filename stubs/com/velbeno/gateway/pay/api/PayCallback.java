// Stand-in for the gateway pay SDK's result callback (com.velbeno.gateway.pay.api.PayCallback).
package com.velbeno.gateway.pay.api;

import com.velbeno.gateway.pay.params.PayResult;

public interface PayCallback {
    void onPaySuccess(PayResult payResult);

    void onPayFailure(PayResult payResult);

    void onPayCancel(PayResult payResult);

    void onPayUnknown(PayResult payResult);
}
