// Stand-in for the gateway pay SDK's result (com.velbeno.gateway.pay.params.PayResult): the result
// code ("1" paid, "3" cancelled, "0" unknown, else a failure code), the provider and the merchant.
package com.velbeno.gateway.pay.params;

public class PayResult {
    public String mCode;
    public String mProvider;
    public String mMerchantId;

    public PayResult(String code, String provider, String merchantId) {
        mCode = code;
        mProvider = provider;
        mMerchantId = merchantId;
    }
}
