/*
 * Shows a single-option cashier sheet for QR-code payment, asks the server for a QR code for the
 * order, and hands that code to a routed QR view, then reports the outcome to every registered pay
 * listener. onCreate picks a coupon or plain layout, reads the order id, merchant id and coupon
 * info from the intent, and fills the amount and subject from the order's biz content JSON.
 * Pressing pay runs loadPrepayInfo; a successful response opens the QR view, and a "2" reply from
 * that view counts as success. Every exit goes through onPayFinish, which sets mIsPayFinish on the
 * main thread, notifies the listeners and normally calls finish(). Until that flag is set,
 * finish() only reports CANCEL, so the activity closes only after the listeners have a result.
 */
package com.kwai.opensdk.kwaigame.client.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.gson.Gson;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.pay.model.CouponUsableResult;
import com.kwai.common.utils.GatewayPayUtils;
import com.kwai.common.utils.SystemUtil;
import com.kwai.common.view.TipDialog;
import com.kwai.opensdk.allin.pay.IPayListener;
import com.kwai.opensdk.coupon.CouponManager;
import com.kwai.opensdk.kwaigame.client.pay.PayGlobalData;
import com.kwai.opensdk.kwaigame.client.pay.params.GatewayPayInputParams;
import com.kwai.opensdk.kwaigame.client.pay.request.QrPayRequest;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayPayConfigResponse;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayPayPrepayResponse;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayQrPayResponse;
import com.kwai.sdk.NotchUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class GatewayQrPayActivity extends Activity {

    private static final String TAG = "GatewayQrPayActivity";
    /**
     * Offset in dp. loadPrepayInfo adds it to the cashier sheet's height to get the loading
     * spinner's bottom margin.
     */
    private static final float OFFSET_OF_TIP = 20f;
    /**
     * Reply strings from the QR view. showQrPayView and onDestroy treat only "2" (PAY_PERMIT) as
     * success; "0" gets no action.
     */
    private static final String PAY_SUCCESS = "1";
    private static final String PAY_FAILURE = "0";
    private static final String PAY_PERMIT = "2";

    private View mLoadingView;
    private View mCloseBtn;
    private ViewGroup mCashierDeskView;
    private ViewGroup mRootView;
    /**
     * Bound to the main looper, so every onPayFinish body and the delayed loading runnable run on
     * the UI thread. onDestroy clears all of its pending work.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set to true in showCashierDesk. It decides whether onActivityResult shows the sheet again or
     * ends as a cancel, and whether loadPrepayInfo places the spinner above the sheet.
     */
    private boolean mIsShowCashierDesk;
    private TextView payBtn;

    private GatewayPayInputParams mPayInputParams;
    private GatewayPayConfigResponse mPayConfigResponse;
    /**
     * Guard that finish() and onDestroy check. It is set only inside the runnable that onPayFinish
     * posts, before the listeners are called.
     */
    private boolean mIsPayFinish;

    private View mCheckBtnQr;
    /**
     * Replaced in onCreate by the config flag. It chooses the coupon or plain layouts and how the
     * close button behaves.
     */
    private boolean useCoupon = true;
    /**
     * JSON of a coupon bean taken from the order. When it is empty there is no coupon: close skips
     * the time-left view, no coupon is released, and tapping the backdrop may cancel.
     */
    private String mCouponInfo = "";
    /**
     * Order and merchant ids are filled in initGatewayPay and sent to generatePayQr. The order id
     * is also used to release a coupon and is passed to the routed views.
     */
    private String orderId = "";
    private String merchantId = "";
    private String mSubject = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView because it chooses which layout to inflate.
        useCoupon = ConfigTask.isCouponEnable();
        if (useCoupon) {
            setContentView(ResourceManager.findLayoutByName(this, "gateway_coupon_pay"));
        } else {
            setContentView(ResourceManager.findLayoutByName(this, "gateway_pay"));
        }
        // The layout goes full screen, and the root is then padded by the status bar height so the
        // content starts below the status bar.
        NotchUtils.fullScreen(this);
        int statusBarHeight = SystemUtil.getStatusBarHeight(GatewayQrPayActivity.this);
        ResourceManager.findViewByName(this, "gateway_pay_activity").setPadding(0, statusBarHeight, 0, 0);
        GatewayPayUtils.init(this);
        // Order matters. initView resolves mRootView, mCashierDeskView and mCloseBtn, and
        // initGatewayPay loads mPayInputParams; showCashierDesk needs all of these.
        initView();
        initGatewayPay();
        showCashierDesk();
        Statics.logPayEvent("allin_pay_page_show", new HashMap<String, String>());
    }

    @Override
    public void finish() {
        // Before a result has been delivered, finish() does not close the activity. It reports
        // CANCEL (code 3), and the posted onPayFinish calls finish() again with the flag set,
        // which reaches super.finish().
        if (!mIsPayFinish) {
            onPayFinish(3, "CANCEL", null, null);
            overridePendingTransition(0, 0);
        } else {
            // The dimmed backdrop is cleared, and the exit animation is turned off so the activity
            // disappears without a transition.
            mRootView.setBackgroundColor(Color.TRANSPARENT);
            super.finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the cashier sheet was shown, returning from another screen makes the sheet and
        // close button visible again. Otherwise the incoming resultCode is reported as a CANCEL.
        if (mIsShowCashierDesk) {
            GatewayPayUtils.setViewVisibility(mCashierDeskView, View.VISIBLE);
            GatewayPayUtils.setViewVisibility(mCloseBtn, View.VISIBLE);
        } else {
            onPayFinish(resultCode, "CANCEL", null, null);
        }
    }

    private void initView() {
        mLoadingView = ResourceManager.findViewByName(this, "loading_container");
        // Tapping the loading overlay dismisses it by hand.
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                mLoadingView.setVisibility(View.GONE);
            }
        });
        mCashierDeskView = (ViewGroup) ResourceManager.findViewByName(this, "cashier_desk");
        mCloseBtn = ResourceManager.findViewByName(this, "close");
        payBtn = (TextView) ResourceManager.findViewByName(this, mCashierDeskView, "pay_btn");
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The button is disabled for 1.5 s after a tap, so quick repeat taps cannot start
                // several QR requests.
                v.setClickable(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setClickable(true);
                    }
                }, 1500);
                loadPrepayInfo();
                HashMap<String, String> map = new HashMap<>();
                // pay_mode "4" tags this QR mode in the events, the same value showCashierDesk
                // logs.
                map.put("pay_mode", "4");
                Statics.logPayEvent("allin_sdk_pay_button_click", map);
            }
        });

        ResourceManager.findViewByName(this, "close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Without coupons, close cancels at once.
                if (!useCoupon) {
                    userCancelPay();
                } else {
                    CouponUsableResult.CouponsBean couponsBean = null;
                    // The coupon JSON is parsed into a bean. Empty info leaves couponsBean null,
                    // which leads to the confirmation dialog with state 2.
                    if (!TextUtils.isEmpty(mCouponInfo)) {
                        Gson gson = new Gson();
                        couponsBean = gson.fromJson(mCouponInfo, CouponUsableResult.CouponsBean.class);
                    }
                    // When the bean asks for it, the router shows the time-left view. Only a
                    // "close" reply cancels; any other reply keeps the activity open.
                    if (couponsBean != null && couponsBean.isShowTimeLief()) {
                        KwaiRouter.getInstance()
                                .get(KwaiRouterCatalog.VIEW_COUPON_TIMELEFT)
                                .with("coupon_info", mCouponInfo)
                                .with("order_id", orderId)
                                .request(new KwaiRouter.RouterResponse() {
                                    @Override
                                    public void handleResponse(String res) {
                                        if ("close".equals(res)) {
                                            userCancelPay();
                                        }
                                    }
                                });
                    } else {
                        // state is 2 without a coupon and 1 with a coupon that has no time-left
                        // view. All three reports below send this same value; the AtomicInteger
                        // serves as a final holder the anonymous listeners can read.
                        final AtomicInteger state = new AtomicInteger();
                        state.set(couponsBean == null ? 2 : 1);
                        HashMap<String, Object> exitParams = new HashMap<>();
                        exitParams.put("traceId", "");
                        exitParams.put("state", state.get());
                        SDKReport.report("allin_sdk_pay_reconfirmation_show", exitParams);
                        // In the confirmation dialog, the first button (continue paying) only
                        // reports. The second (leave) reports and then cancels the payment.
                        TipDialog.showTipWithoutIcon(GatewayQrPayActivity.this, "提示"
                                , "真的要放弃支付吗？", "继续支付", "狠心离开", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                        HashMap<String, Object> exitParams = new HashMap<>();
                                        exitParams.put("traceId", "");
                                        exitParams.put("state", state.get());
                                        SDKReport.report("allin_sdk_pay_reconfirmation_pay", exitParams);
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                        HashMap<String, Object> exitParams = new HashMap<>();
                                        exitParams.put("traceId", "");
                                        exitParams.put("state", state.get());
                                        SDKReport.report("allin_sdk_pay_reconfirmation_leave", exitParams);
                                        userCancelPay();
                                    }
                                });
                    }
                }
            }
        });

        mRootView = (ViewGroup) ResourceManager.findViewByName(this, "gateway_pay_activity");
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // A tap on the backdrop cancels only while the sheet is visible and no coupon is
                // attached. With a coupon, leaving has to go through the close button.
                if (mCashierDeskView.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mCouponInfo)) {
                    onPayFinish(3, "CANCEL", null, null);
                }
            }
        });
    }


    private void userCancelPay() {
        // The coupon held for this order is released only when both the coupon info and the order
        // id are present. The cancel is then logged and reported as code 3.
        if (!TextUtils.isEmpty(mCouponInfo) && !TextUtils.isEmpty(orderId)) {
            CouponManager.getInstance().releaseCoupon(orderId);
        }
        Statics.logPayEvent("allin_sdk_pay_cancel_click", new HashMap<String, String>());
        onPayFinish(3, "CANCEL", null, null);
    }

    private void initGatewayPay() {
        try {
            // Any exception, such as an extra of the wrong type, is printed and swallowed. Fields
            // assigned before the failure keep their new values; the rest keep their defaults.
            mPayInputParams = (GatewayPayInputParams) getIntent()
                    .getSerializableExtra("gateway_input_params");
            orderId = getIntent().getStringExtra("gateway_order_id");
            if (mPayInputParams != null && mPayInputParams.mOrder != null) {
                merchantId = mPayInputParams.mOrder.mMerchantId;
                mCouponInfo = mPayInputParams.mOrder.mCouponInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPayFailure(String msg) {
        // Transport and request errors end with code 4 and the status "FAILURE".
        onPayFinish(4, "FAILURE", msg, null);
    }

    private void onPayFinish(int resultCode, String resultStatus, String resultMsg,
                             GatewayPayPrepayResponse prepayResponse) {
        // The common overload, which finishes the activity after reporting.
        onPayFinish(resultCode, resultStatus, resultMsg, prepayResponse, true);
    }

    private void onPayFinish(final int resultCode, final String resultStatus, final String resultMsg, final GatewayPayPrepayResponse prepayResponse, final boolean finish) {
        // The result is posted to the main handler. The status "SUCCESS" calls
        // onCallPayClientSuccess; any other status calls onPayFailure with the status and message.
        // Listeners receive only these strings, "qr_pay" and the merchant id, and never the
        // numeric resultCode.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mIsPayFinish = true;
                if (PayGlobalData.getClientPayListenerList() != null) {
                    for (IPayListener payListener : PayGlobalData.getClientPayListenerList()) {
                        if (resultStatus.equals("SUCCESS")) {
                            payListener.onCallPayClientSuccess("qr_pay", mPayInputParams != null ? mPayInputParams.mOrder.mMerchantId : "");
                        } else {
                            payListener.onPayFailure(resultStatus, resultMsg, "qr_pay", mPayInputParams != null ? mPayInputParams.mOrder.mMerchantId : "");
                        }
                    }
                }
                // onDestroy passes false, because the activity is already closing.
                if (finish) {
                    finish();
                }
            }
        });
    }

    private void showCashierDesk() {
        try {
            // Amount and subject come from the order's biz content JSON. optInt yields 0 when
            // total_amount is missing. If the params or JSON are missing, the catch leaves the
            // layout's default texts.
            JSONObject jsonObject = new JSONObject(mPayInputParams.mOrder.mBizContent);
            mSubject = jsonObject.optString("subject");
            TextView tv = (TextView) ResourceManager.findViewByName(this, mCashierDeskView, "money");
            if (tv != null) {
                tv.setText("¥" + GatewayPayUtils.getMoneyStrWithTwoDecimal(Long.valueOf(jsonObject.optInt("total_amount"))));
            }
            tv = (TextView) ResourceManager.findViewByName(this, mCashierDeskView, "subject");
            if (tv != null) {
                tv.setText(jsonObject.optString("subject"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ViewGroup viewGroup = (ViewGroup) ResourceManager.findViewByName(this, mCashierDeskView, "provider_container");
        // The provider container is cleared, so the QR row is its only entry.
        viewGroup.removeAllViews();
        addQrPay(viewGroup);

        HashMap<String, String> params = new HashMap<>();
        params.put("pay_mode", "4");
        Statics.logPayEvent("allin_pay_mode_show", params);

        mIsShowCashierDesk = true;
        // 0x33000000 is black at alpha 0x33 (about 20%), which dims the screen behind the sheet.
        mRootView.setBackgroundColor(0x33000000);
        mCashierDeskView.setVisibility(View.VISIBLE);
        mCloseBtn.setVisibility(View.VISIBLE);
        ResourceManager.findViewByName(this, "close").setVisibility(View.VISIBLE);
    }

    private void addQrPay(ViewGroup container) {
        Flog.d(TAG, "addQrPay:" + useCoupon);
        // The coupon flag chooses the provider layout and icon. The returned check button is kept
        // in mCheckBtnQr.
        if (!useCoupon) {
            mCheckBtnQr = setProviderStyle(container, "二维码支付", ResourceManager.findDrawableByName(this, "kwai_pay_qr"), "qrpay");
        } else {
            mCheckBtnQr = setCouponProviderStyle(container, "二维码支付", ResourceManager.findDrawableByName(this, "kwai_coupon_pay_qr"), "qrpay");
        }
    }

    private View setProviderStyle(ViewGroup container, String name, int drawableId, final String close_subFrom) {
        View view = LayoutInflater
                .from(this)
                .inflate(ResourceManager.findLayoutByName(this, "gateway_pay_provider"), container, false);
        ((TextView) ResourceManager.findViewByName(this, view, "provider_name")).setText(name);
        ((ImageView) ResourceManager.findViewByName(this, view, "provider_icon")).setImageResource(drawableId);
        final View checkBtn = ResourceManager.findViewByName(this, view, "check_btn");
        // The single option starts out selected. A tap anywhere on the row is forwarded to the
        // check button.
        checkBtn.setSelected(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                checkBtn.performClick();
            }
        });
        container.addView(view);
        return checkBtn;
    }

    private View setCouponProviderStyle(ViewGroup container, String name, int drawableId, final String close_subFrom) {
        View view = LayoutInflater
                .from(this)
                .inflate(ResourceManager.findLayoutByName(this, "gateway_coupon_pay_provider"), container, false);
        ((TextView) ResourceManager.findViewByName(this, view, "provider_name")).setText(name);
        ((ImageView) ResourceManager.findViewByName(this, view, "provider_icon")).setImageResource(drawableId);
        final View checkBtn = ResourceManager.findViewByName(this, view, "check_btn");
        // Same as setProviderStyle, but it inflates the coupon variant of the provider row.
        checkBtn.setSelected(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                checkBtn.performClick();
            }
        });
        container.addView(view);
        return checkBtn;
    }


    /**
     * Posted with a 2 s delay, so the overlay appears only if it is still pending by then.
     */
    private Runnable mDelayShowLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    };

    private void loadPrepayInfo() {
        if (mIsShowCashierDesk) {
            // While the sheet is shown, the spinner is anchored at the bottom and raised by the
            // sheet's height plus OFFSET_OF_TIP dp, which keeps it just above the sheet.
            View view = ResourceManager.findViewByName(this, mLoadingView, "loading");
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            lp.setMargins(0, 0, 0, mCashierDeskView.getHeight() + GatewayPayUtils.dip2px(this, OFFSET_OF_TIP));
            view.setLayoutParams(lp);
        }

        mHandler.postDelayed(mDelayShowLoadingRunnable, 2 * 1000);

        try {
            Flog.d(TAG, "mMerchantId=" + merchantId + "&orderId=" + orderId);
            // On success, the QR view opens with qrcode_url. A non-success reply ends with code -1
            // and the server's code and message. A transport failure ends as FAILURE (code 4).
            KwaiHttp.ins()
                    .create(QrPayRequest.class)
                    .generatePayQr(orderId, merchantId)
                    .subscribe(new KwaiHttp.KwaiHttpSubscriber<GatewayQrPayResponse>() {
                        @Override
                        public void onResponse(GatewayQrPayResponse res) {
                            if (res.isSuccess()) {
                                showQrPayView(res.qrcode_url);
                            } else {
                                onPayFinish(-1, res.code, res.msg, null);
                            }

                        }

                        @Override
                        public void onFailure(Exception e) {
                            onPayFailure(e.getMessage());
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while the request is built or subscribed are reported the same way
            // as transport failures.
            onPayFailure(e.getMessage());
        } finally {
            // The finally block cancels the pending loading runnable and hides the overlay once
            // the request has been issued or has thrown.
            mHandler.removeCallbacks(mDelayShowLoadingRunnable);
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Last reply from the QR view. It is reset to empty each time the view opens, and onDestroy
     * reads it to settle an unreported result.
     */
    private String qrPayResponse;

    private void showQrPayView(String url) {
        qrPayResponse = "";
        // The QR view receives the code URL, the order id and the subject. Its reply arrives
        // through handleResponse.
        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_QR_PAY)
                .with("pay_qr_url", url)
                .with("order_id", orderId)
                .with("subject", mSubject)
                .request(new KwaiRouter.RouterResponse() {
                    @Override
                    public void handleResponse(String res) {
                        Flog.d(TAG, "showQrPayView res:" + res);
                        qrPayResponse = res;
                        if (PAY_PERMIT.equals(res)) {
                            /**
                             * 返回值为：2，二维码支付成功
                             */
                            qrPaySuccess();
                        } else if (PAY_FAILURE.equals(res)) {
                            /**
                             * 返回值为：0，不做处理
                             */
                        }
                    }
                });
    }

    private void qrPaySuccess() {
        // QR success is reported as code 1 with the status "SUCCESS".
        onPayFinish(1, "SUCCESS", "二维码支付成功", null);
    }

    @Override
    protected void onDestroy() {
        // All pending callbacks are dropped, including the delayed overlay and any onPayFinish
        // already posted. When no result has been delivered, a fresh settling runnable is then
        // posted.
        mHandler.removeCallbacksAndMessages(null);
        if (!mIsPayFinish) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The flag is checked again inside the runnable, because it runs after this
                    // method returns.
                    if (!mIsPayFinish) {
                        // A response of "2" recorded by the QR view still counts as success here.
                        // Any other value ends as UNKNOWN (code 5). finish=false because the
                        // activity is already being destroyed.
                        if (PAY_PERMIT.equals(qrPayResponse)) {
                            qrPaySuccess();
                        } else {
                            onPayFinish(5, "UNKNOWN", "支付异常结束", null, false);
                        }
                    }
                }
            });
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is forwarded to the analytics push-tracking helper.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
