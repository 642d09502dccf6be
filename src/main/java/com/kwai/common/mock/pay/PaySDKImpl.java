/*
 * Routes payment calls to one of the payment SDK implementations found on the classpath. init
 * instantiates each named class, initializes it, keeps it in a list and then fills the PayType
 * map. Calls that need a single SDK use the selected one, which defaults to the first loaded, and
 * setCurrentPaySDK switches by matching class names. init must run first and load at least one
 * SDK.
 */
package com.kwai.common.mock.pay;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.common.ICallback;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.pay.model.ProductDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaySDKImpl implements IPaySDK {

    /**
     * Load order sets the default: the first name here that loads becomes the fallback in
     * ensureSDKInit.
     */
    private String[] mPaySDKNames = {
            "com.kwai.allin.pay.googlebilling.GoogleBillingImpl",
            "com.kwai.allin.pay.mycard.MycardPayImpl"
    };

    private IPaySDK selectedPaySDK;

    private List<IPaySDK> paySDKS = new ArrayList<>();

    /**
     * Maps each PayType to the class name that setCurrentPaySDK looks for; empty until init runs.
     */
    private Map<PayType, String> payTypeMap = new HashMap<>();

    private static class Holder {
        private static PaySDKImpl INSTANCE = new PaySDKImpl();
    }

    public static PaySDKImpl getInstance() {
        return PaySDKImpl.Holder.INSTANCE;
    }

    @Override
    public String getChannel() {
        ensureSDKInit();
        return selectedPaySDK.getChannel();
    }

    private void initMap() {
        payTypeMap.put(PayType.GOOGLE, "com.kwai.allin.pay.googlebilling.GoogleBillingImpl");
        payTypeMap.put(PayType.MYCARD, "com.kwai.allin.pay.mycard.MycardPayImpl");
    }

    @Override
    public void init(Context application) {
        // Every call appends to the list, so calling init twice would keep duplicate instances.
        for (String name : mPaySDKNames) {
            IPaySDK paySDK = instantByName(name);
            if (paySDK != null) {
                paySDK.init(application);
                paySDKS.add(paySDK);
            }
        }
        initMap();
    }

    // Pay SDKs are loaded by reflection; implementations missing from the build are skipped.
    private IPaySDK instantByName(String name) {
        try {
            Class clazz = Class.forName(name);
            return (IPaySDK) clazz.newInstance();
        } catch (Exception e) {
            Flog.d("init", "init pay sdk error " + name);
        }
        return null;
    }

    /**
     * Notifies every loaded SDK, not only the selected one.
     */
    @Override
    public void onLoginSuccess() {
        for (IPaySDK paySDK : paySDKS) {
            paySDK.onLoginSuccess();
        }
    }

    @Override
    public void querySkuDetails(PayModel model) {
        ensureSDKInit();
        selectedPaySDK.querySkuDetails(model);
    }

    @Override
    public void queryProductDetails(List<String> skuIds, boolean isConsume, String finalUrl, ICallback<List<ProductDetail>> callback) {
        ensureSDKInit();
        selectedPaySDK.queryProductDetails(skuIds, isConsume, finalUrl, callback);
    }

    @Override
    public void pay(PayModel model) {
        ensureSDKInit();
        selectedPaySDK.pay(model);
    }

    /**
     * Picks the first loaded SDK when none is selected; with an empty list, get(0) throws
     * IndexOutOfBoundsException.
     */
    private void ensureSDKInit() {
        if (selectedPaySDK == null) {
            selectedPaySDK = paySDKS.get(0);
        }
    }

    /**
     * Leaves the selection unchanged when the type has no mapping, init has not run, or no loaded
     * SDK has that exact class name.
     */
    public void setCurrentPaySDK(PayType payType) {
        String sdkImpl = payTypeMap.get(payType);
        if (!TextUtils.isEmpty(sdkImpl)) {
            for (IPaySDK paySDK : paySDKS) {
                if (sdkImpl.equals(paySDK.getClass().getName())) {
                    selectedPaySDK = paySDK;
                    return;
                }
            }
        }
    }

    public enum PayType {
        GOOGLE,
        MYCARD
    }
}
