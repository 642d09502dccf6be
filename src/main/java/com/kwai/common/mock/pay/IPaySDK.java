/*
 * Common contract that PaySDKImpl loads by class name and delegates to: init once with a Context,
 * forward login success, then query products and pay.
 */
package com.kwai.common.mock.pay;

import android.content.Context;

import com.kwai.common.ICallback;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.pay.model.ProductDetail;

import java.util.List;

public interface IPaySDK {
    void init(Context application);
    void onLoginSuccess();
    String getChannel();
    void querySkuDetails(PayModel model);
    void queryProductDetails(List<String> skuIds ,boolean isConsume, String finalUrl, ICallback<List<ProductDetail>> callback);
    void pay(PayModel model);
}
