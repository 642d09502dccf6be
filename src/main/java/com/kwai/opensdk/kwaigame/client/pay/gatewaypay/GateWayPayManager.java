/*
 * Wraps the gateway pay SDK for the client. init configures the SDK with the retrofit config, the
 * common params and a webview config. pay parses the order JSON, keeps it in payDataJSON and
 * starts a prepay for the order's merchantId and outTradeNo. Every SDK outcome goes through
 * onPayResult, which maps the result code onto each registered client listener.
 * PayInitCommonParams reads its order values back through getPayDataJSON, so those values always
 * come from the most recent order that pay parsed.
 */
package com.kwai.opensdk.kwaigame.client.pay.gatewaypay;

import android.app.Activity;
import android.app.Application;

import com.kwai.common.AllInServer;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.pay.model.PayModel;
import com.kwai.opensdk.allin.pay.IPayListener;
import com.kwai.opensdk.kwaigame.client.pay.PayGlobalData;
import com.kwai.sdk.pay.api.WebviewInitConfig;
import com.velbeno.gateway.pay.api.PayCallback;
import com.velbeno.gateway.pay.api.PayInitConfig;
import com.velbeno.gateway.pay.api.PayManager;
import com.velbeno.gateway.pay.params.PayResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 网关支付管理类
 *
 */


public class GateWayPayManager {

    private final String TAG = GateWayPayManager.class.getSimpleName();

    /**
     * Holds the last parsed order payload and is read by PayInitCommonParams. If the data is not
     * JSON, the previous value stays. If only merchantId or outTradeNo is missing, the new object
     * has already replaced it.
     */
    private JSONObject payDataJSON;


    /**
     * The holder class is initialised on the first getInstance call, so the instance is created
     * lazily. JVM class-initialisation rules make that creation thread-safe.
     */
    private static class GateWayPayManagerHolder {
        private static GateWayPayManager INSTANCE = new GateWayPayManager();
    }

    private GateWayPayManager() {
    }

    public static GateWayPayManager getInstance() {
        return GateWayPayManagerHolder.INSTANCE;
    }


    /**
     * 初始化支付sdk
     */
    public void init(Application application) {
        PayInitConfig payInitConfig = PayInitConfig.newBuilder()
                .setDebugHostUrl("pay-staging.test.example")
                .setRetrofitConfig(new PayRetrofitGlobalConfigImpl())
                .setCommonParams(new PayInitCommonParams(application))
                .setWebInitConfig(new WebviewInitConfig() {
                    @Override
                    public boolean cookieSecure() {
                        return false;
                    }
                })
                .build();
        PayManager.getInstance().initPay(payInitConfig);
        // The SDK debug mode follows KwaiGameConstant.isPayTest, and it is applied after initPay.
        PayManager.getInstance().setDebug(KwaiGameConstant.isPayTest);

    }


    public void pay(Activity activity, PayModel payModel) {
        Flog.d(TAG, "pay..." + payModel.getData());

        try {
            payDataJSON = new JSONObject(payModel.getData());
            String merchantId = payDataJSON.getString("merchantId");
            String outTradeNo = payDataJSON.getString("outTradeNo");

            // All four SDK outcomes go to the same handler, which decides by result code alone.
            PayManager.getInstance().startKspayOrderPrepay(activity, merchantId, outTradeNo, new PayCallback() {
                @Override
                public void onPaySuccess(PayResult payResult) {
                    onPayResult(payResult);
                }

                @Override
                public void onPayFailure(PayResult payResult) {
                    onPayResult(payResult);
                }

                @Override
                public void onPayCancel(PayResult payResult) {
                    onPayResult(payResult);
                }

                @Override
                public void onPayUnknown(PayResult payResult) {
                    onPayResult(payResult);
                }
            });
        } catch (JSONException e) {
            // Code 3013 covers data that is not JSON and a missing merchantId or outTradeNo. The
            // raw order data is attached to the message.
            AllInServer.getInstance().onPayFail(3013, "orderInfo:" + payModel.getData());
        }
    }

    public JSONObject getPayDataJSON() {
        // Falls back to an empty object, so the optString defaults of "" apply before any order is
        // parsed.
        return payDataJSON != null ? payDataJSON : new JSONObject();
    }

    private void onPayResult(PayResult payResult) {
        Flog.d(TAG, "onPayResult" + (payResult == null ? "" : payResult.mCode));
        // Every listener in the global list receives the same mapped outcome, in list order.
        if (PayGlobalData.getClientPayListenerList() != null) {
            for (final IPayListener listener : PayGlobalData.getClientPayListenerList()) {
                //1: 支付成功 3: 取消支付 0: 未知
                if ("1".equals(payResult.mCode)) {
                    listener.onCallPayClientSuccess(payResult.mProvider, payResult.mMerchantId);
                } else if ("3".equals(payResult.mCode)) {
                    listener.onPayFailure("CANCEL", "", payResult.mProvider, payResult.mMerchantId);
                } else if ("0".equals(payResult.mCode)) {
                    listener.onPayFailure("UNKNOWN", "", payResult.mProvider, payResult.mMerchantId);
                } else {
                    // Any other code, for example "2", is forwarded unchanged as the failure code.
                    listener.onPayFailure(payResult.mCode, "", payResult.mProvider, payResult.mMerchantId);
                }
            }
        }
    }


}
