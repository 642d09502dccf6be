// Stand-in for the gateway pay SDK (com.velbeno.gateway.pay.api.PayManager). No billing service
// exists here: an order is never paid. startKspayOrderPrepay answers, on the main thread, a cancel
// (code "3") for a well-formed order of a logged-in user and a failure otherwise; only a test's own
// call to answerNext makes the next order end with another code.
package com.velbeno.gateway.pay.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velbeno.gateway.pay.params.PayResult;

public class PayManager {

    /** The provider the SDK's own cashier reports in its results. */
    public static final String PROVIDER = "kspay";

    private static final PayManager INSTANCE = new PayManager();

    private PayInitConfig config;
    private boolean debug;
    private String nextCode;

    public static PayManager getInstance() {
        return INSTANCE;
    }

    public void initPay(PayInitConfig config) {
        this.config = config;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** For tests only: the next order ends with this result code instead of a cancel. */
    public synchronized void answerNext(String code) {
        nextCode = code;
    }

    public void startKspayOrderPrepay(Activity activity, final String merchantId, String outTradeNo, final PayCallback callback) {
        final String code;
        synchronized (this) {
            boolean ready = config != null && config.commonParams != null && config.commonParams.isLogined()
                    && !TextUtils.isEmpty(merchantId) && !TextUtils.isEmpty(outTradeNo);
            code = !ready ? "-1" : nextCode != null ? nextCode : "3";
            nextCode = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PayResult result = new PayResult(code, PROVIDER, merchantId);
                if ("1".equals(code)) {
                    callback.onPaySuccess(result);
                } else if ("3".equals(code)) {
                    callback.onPayCancel(result);
                } else if ("0".equals(code)) {
                    callback.onPayUnknown(result);
                } else {
                    callback.onPayFailure(result);
                }
            }
        });
    }
}
