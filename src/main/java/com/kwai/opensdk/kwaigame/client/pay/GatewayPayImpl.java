/*
 * A pay runs on two threads in turn. pay() hands the work to a worker thread, placeOrder makes its
 * blocking order, config and prepay requests there, and every step that touches an activity or the
 * pay listener is posted back to the main thread. onAppCreate must run first, since placeOrder and
 * the QR path use the stored Application. The gateway SDK's answers come back through
 * onCallPayClientSuccess and onPayFailure, which look up the current listener from
 * KwaiPayDispatcher at that moment instead of keeping one per pay.
 */
package com.kwai.opensdk.kwaigame.client.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.AllInServer;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.pay.model.PayOrder;
import com.kwai.common.pay.model.PayResultModel;
import com.kwai.common.plugins.interfaces.IPay;
import com.kwai.common.plugins.interfaces.IPlugin;
import com.kwai.common.plugins.router.KwaiPayDispatcher;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.PassportInfo;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.ResultCode;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.pay.IPayListener;
import com.kwai.opensdk.kwaigame.client.pay.activity.GatewayQrPayActivity;
import com.kwai.opensdk.kwaigame.client.pay.exception.GatewayPayException;
import com.kwai.opensdk.kwaigame.client.pay.gatewaypay.GateWayPayManager;
import com.kwai.opensdk.kwaigame.client.pay.manager.PayManager;
import com.kwai.opensdk.kwaigame.client.pay.params.GatewayPayInputParams;
import com.kwai.opensdk.kwaigame.client.pay.request.GatewayOrderRequest;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayOrderResponse;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayPayConfigResponse;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayPayPrepayResponse;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayPayResponse;

import java.util.Map;

import org.json.JSONObject;

/**
 * The channel's pay plugin. A pay call places the game's order on the pay server, reads the
 * merchant's pay config, then either opens the QR cashier desk (pay type "pc") or prepays the order
 * on the gateway and hands it to the gateway pay SDK. Every result comes back through the pay
 * listeners of the Kwai API (this plugin is one) and goes to the listener of the latest pay call.
 */
public class GatewayPayImpl implements IPay, IPlugin, IPayListener {

    private static final String TAG = "GatewayPayImpl";
    /** The gateway's own cashier, the provider the gateway pay SDK pays with. */
    private static final String PROVIDER_KSPAY = "kspay";

    /**
     * Set in onAppCreate and null until then; the order flow dereferences it.
     */
    private Application mApplication;

    @Override
    public void onAppCreate(Application application) {
        mApplication = application;
        GateWayPayManager.getInstance().init(application);
    }

    @Override
    public void onInitWithActivity() {
        registerPayListener();
    }

    @Override
    public boolean isRuning() {
        // Always false, so the plugin never reports itself as running.
        return false;
    }

    @Override
    public boolean isMethodSupport(String methodName) {
        // Every method name is accepted.
        return true;
    }

    @Override
    public Map<String, String> getExtraData() {
        return null;
    }

    private void registerPayListener() {
        try {
            KwaiAPIFactory.registerPayListener(this);
        } catch (IllegalStateException e) {
            // A refused registration is only logged, so init and pay go on.
            Flog.e(TAG, "pay listener not registered: " + e.getMessage());
        }
    }

    @Override
    public void pay(final PayModel payModel) {
        // Registering again on every pay covers a pay made before onInitWithActivity ran.
        registerPayListener();
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The three requests block, so they must stay off the main thread.
                    placeOrder(payModel);
                } catch (GatewayPayException e) {
                    // A GatewayPayException's message is the gateway code and message, e.g. "FAIL
                    // bad sign"; both catch branches report code -1.
                    fail(-1, e.getMessage());
                } catch (Exception e) {
                    // A NullPointerException from a missing config, passport or prepay data lands
                    // here too, and String.valueOf turns a null message into the text "null".
                    fail(-1, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /** Runs off the main thread: the order, the merchant's config, then the QR desk or the SDK. */
    private void placeOrder(final PayModel payModel) throws Exception {
        // The arguments are positional and all strings, so product num and price are converted
        // first: a product num of 2 is sent as "2".
        GatewayOrderResponse order = KwaiHttp.ins().create(GatewayOrderRequest.class)
                .requestOrder(DataUtil.getAppId(), AllInSDKClient.getGameId(), AllInSDKClient.getGameToken(),
                        payModel.getChannel(), payModel.getRoleId(), payModel.getRoleName(), payModel.getRoleLevel(),
                        payModel.getServerId(), payModel.getServerName(), payModel.getProductId(),
                        payModel.getProductName(), payModel.getProductDesc(), String.valueOf(payModel.getProductNum()),
                        String.valueOf(payModel.getPrice()), payModel.getCoinName(), payModel.getMerchantName(),
                        payModel.getPayNotifyUrl(), payModel.getUserIp(), payModel.getExtension(), payModel.getSign(),
                        payModel.getOrderId())
                .requestSync();
        // A null answer means no usable response arrived. A refused order, whose result is not 1,
        // is reported with the server's own message.
        if (order == null) {
            fail(-1, "order request failed");
            return;
        }
        if (!order.isSuccess()) {
            fail(-1, order.errorMsg);
            return;
        }
        Flog.d(TAG, "order " + order.orderId + " pay type " + order.payType);
        // The pay type and coupon are copied onto the model, which both the QR test below and the
        // later SDK call take.
        payModel.setPayType(order.payType);
        payModel.setCouponInfo(order.couponInfo);
        // The signed order fields go into a PayOrder, which the QR path hands to its activity and
        // the SDK path uses for prepay.
        final PayOrder payOrder = new PayOrder();
        payOrder.mMerchantId = order.merchantId;
        payOrder.mBizContent = order.bizContent;
        payOrder.mTimestamp = order.timestamp;
        payOrder.mSign = order.sign;
        payOrder.mVersion = order.version;
        payOrder.mFormat = order.format;
        payOrder.mCouponInfo = order.couponInfo;

        // The config is fetched on both paths, but only the SDK path reads it; on the QR path its
        // only effect is that a null answer stops the pay.
        GatewayPayResponse<GatewayPayConfigResponse> config =
                PayManager.gateWatPayConfig(mApplication, payOrder.mMerchantId, false, false, false, false);
        if (config == null) {
            fail(-1, "pay config request failed");
            return;
        }
        // The QR path ends here, with no prepay and no SDK call; the cashier activity takes over
        // the order.
        if (payModel.isQrPayType()) {
            openQrPay(payOrder, order.orderId);
            return;
        }
        // The provider's config is looked up under "kspay", and a missing entry passes null on.
        GatewayPayResponse<GatewayPayPrepayResponse> prepay = PayManager.gatewayPayPrepay(mApplication,
                PROVIDER_KSPAY, config.mData.mProviderConfig.get(PROVIDER_KSPAY), payOrder.mMerchantId,
                payOrder.mTimestamp, payOrder.mVersion, payOrder.mFormat, payOrder.mSign, payOrder.mBizContent);
        if (prepay == null) {
            fail(-1, "prepay request failed");
            return;
        }
        // The passport's ids and tokens, the prepay's trade number and the app's package name are
        // packed into a JSON object and set as the model's data for the SDK.
        PassportInfo passport = KwaiUserDispatcher.getInstance().getPassportInfo();
        JSONObject data = new JSONObject();
        data.put("merchantId", payOrder.mMerchantId);
        data.put("outTradeNo", prepay.mData.mOutTradeNo);
        data.put("kpn", mApplication.getPackageName());
        data.put("userId", passport.getUserId());
        data.put("sid", passport.getSid());
        data.put("tokenValue", passport.getServiceToken());
        data.put("ssecurity", passport.getSsecurity());
        payModel.setData(data.toString());
        // Looking up the activity and starting the SDK both happen on the main thread.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
                if (activity == null) {
                    // This already runs on the main thread, so the listener is told directly
                    // instead of through fail.
                    AllInServer.getInstance().onPayFail(ResultCode.PAY_FAIL_NO_ACTIVITY, "no activity");
                    return;
                }
                GateWayPayManager.getInstance().pay(activity, payModel);
            }
        });
    }

    /** Tells the pay's listener, on the main thread, that the pay ended with that error. */
    private static void fail(final int code, final String msg) {
        // It is static and posts its work, so it can be called from the worker thread at any step.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                AllInServer.getInstance().onPayFail(code, msg);
            }
        });
    }

    private void openQrPay(PayOrder payOrder, final String orderId) {
        final GatewayPayInputParams params = new GatewayPayInputParams();
        params.mOrder = payOrder;
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
                if (activity == null) {
                    AllInServer.getInstance().onPayFail(ResultCode.PAY_FAIL_NO_ACTIVITY, "no activity");
                    return;
                }
                Intent intent = new Intent(activity, GatewayQrPayActivity.class);
                // These two extra keys are what GatewayQrPayActivity is started with;
                // GatewayPayInputParams is Serializable so it can be put in as an extra.
                intent.putExtra("gateway_input_params", params);
                intent.putExtra("gateway_order_id", orderId);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public void onCallPayClientSuccess(String provider, String merchantId) {
        // The listener is read when the answer arrives, so it belongs to the latest pay; when
        // there is none, the result is dropped.
        AllInPayListener listener = KwaiPayDispatcher.getInstance().getListener();
        if (listener != null) {
            PayResultModel model = new PayResultModel();
            try {
                // The extension is e.g. {"provider":"kspay","merchant_id":"m1"}; if building it
                // fails, the model goes without one.
                model.setExtension(new JSONObject().put("provider", provider).put("merchant_id", merchantId).toString());
            } catch (Exception ignored) {
            }
            // finish is how success is told.
            listener.finish(model);
        }
    }

    /** A cancel is the user's (1006); any other status is a failure (-1) named by the status. */
    @Override
    public void onPayFailure(String code, String msg, String provider, String merchantId) {
        AllInPayListener listener = KwaiPayDispatcher.getInstance().getListener();
        if (listener != null) {
            if ("CANCEL".equals(code)) {
                listener.onError(ResultCode.PAY_FAIL_CANCEL_BY_USER, code);
            } else {
                // Code "FAIL" with msg "timeout" gives "FAIL: timeout", and with an empty or null
                // msg just "FAIL".
                listener.onError(-1, msg == null || msg.isEmpty() ? code : code + ": " + msg);
            }
        }
    }
}
