/*
 * Mock payment plugin that walks an order through a gateway-style flow. pay parses the order JSON
 * into PayParams and shows a confirmation dialog on the most recent activity. The dialog's button
 * requests the merchant's pay config, and a successful config triggers a prepay request. A
 * successful prepay opens the web activity on the gateway page with the prepay data posted. Errors
 * along the way reach the KwaiPayDispatcher listener as onError with code -1, and the web page's
 * return ends the flow with listener.finish.
 */
package com.kwai.common.mock;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.mock.pay.MockPayModel;
import com.kwai.common.mock.pay.bean.GatewayPayConfigBean;
import com.kwai.common.mock.pay.bean.PrepayBean;
import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.pay.model.PayOrder;
import com.kwai.common.pay.model.PayParams;
import com.kwai.common.pay.model.PayResultModel;
import com.kwai.common.plugins.interfaces.IPay;
import com.kwai.common.plugins.router.KwaiPayDispatcher;
import com.kwai.common.utils.GatewayPayUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KwaiMockPay implements IPay {

    private static final String TAG = "KwaiMockPay";
    public static final String GATEWAY_PAY_H5_ALIPAY = "https://openapi.alipay.com/gateway.do?charset=utf-8";

    @Override
    public void pay(final PayModel payModel) {
        try {
            // getData() must be a JSON object whose biz_content field is itself JSON text. When
            // biz_content is missing or empty, the method returns without showing anything or
            // calling the listener.
            JSONObject array = new JSONObject(payModel.getData());
            String bizContent = array.optString("biz_content");
            if (!TextUtils.isEmpty(bizContent)) {
                JSONObject bizContentObj = new JSONObject(bizContent);
                // The order id comes from out_trade_no inside biz_content; optString yields an
                // empty string when that field is absent.
                String orderId = bizContentObj.optString("out_trade_no");
                payModel.setOrderId(orderId);
                PayParams payParams = new PayParams();
                PayOrder mPayOrder = new PayOrder();
                mPayOrder.mBizContent = array.optString("biz_content");
                mPayOrder.mMerchantId = array.optString("merchant_id");
                String timestamp = array.optString("timestamp");
                // timestamp arrives as a string and is parsed only when non-empty, so an absent
                // value leaves mTimestamp at PayOrder's starting value.
                if (!TextUtils.isEmpty(timestamp)) {
                    mPayOrder.mTimestamp = Long.parseLong(timestamp);
                }
                mPayOrder.mSign = array.optString("sign");
                mPayOrder.mVersion = array.optString("version");
                mPayOrder.mFormat = array.optString("format");
                payParams.mOrder = mPayOrder;
                showPayDialog(payParams);
            }
        } catch (JSONException e) {
            // Reached when either the outer data or biz_content is not valid JSON; the stack trace
            // becomes the error message.
            AllInPayListener listener = KwaiPayDispatcher.getInstance().getListener();
            if (listener != null) {
                listener.onError(-1, Log.getStackTraceString(e));
            }
        }

    }

    @Override
    public boolean isMethodSupport(String methodName) {
        // Reports every method name as supported.
        return true;
    }

    @Override
    public Map<String, String> getExtraData() {
        return null;
    }

    private void showPayDialog(final PayParams payParams) {
        // The dialog needs a live Activity. With none tracked, or with empty biz content, the
        // method returns silently and the flow stops without any listener call.
        final Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (activity == null) {
            return;
        }
        String bizContent = payParams.mOrder.mBizContent;
        if (TextUtils.isEmpty(bizContent)) {
            return;
        }

        final Dialog dialog = new Dialog(activity);
        dialog.setTitle("支付");

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(lp);
        try {
            JSONObject object = new JSONObject(bizContent);
            String subject = object.optString("subject");
            // The subject line is added only when a subject is present; the price line below is
            // always added.
            if (!TextUtils.isEmpty(subject)) {
                TextView subjectTV = new TextView(activity);
                String subjectString = "商品名称：" + subject;
                subjectTV.setText(subjectString);
                LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.addView(subjectTV, textLP);
            }

            // optInt yields 0 for a missing or non-numeric total_amount, so the price line still
            // appears, formatted by GatewayPayUtils with two decimals.
            String totalAmountString = GatewayPayUtils.getMoneyStrWithTwoDecimal(object.optInt("total_amount"));
            TextView amountTV = new TextView(activity);
            String amountString = "价格：" + totalAmountString;
            amountTV.setText(amountString);
            LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.addView(amountTV, textLP);

            Button withdrawBtn = new Button(activity);
            withdrawBtn.setText("支付");
            Resources resources = activity.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            // Converts 300 dp to pixels for the current screen; at density 3.0 the button is 900
            // px wide.
            float widthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, dm);
            LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams((int) widthPx, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.addView(withdrawBtn, btnLP);

            withdrawBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    // The dialog closes before the network step begins. The rest of the flow runs
                    // in callbacks with no UI until the web page opens.
                    dialog.dismiss();
                    getPayConfig(payParams);
                }
            });
        } catch (JSONException e) {
            // The error goes to the listener, yet the dialog below is still shown, holding
            // whatever views were added before the parse failed.
            e.printStackTrace();
            AllInPayListener listener = KwaiPayDispatcher.getInstance().getListener();
            if (listener != null) {
                listener.onError(-1, Log.getStackTraceString(e));
            }
        }

        dialog.setContentView(layout);
        dialog.show();
    }

    private void getPayConfig(final PayParams payParams) {
        // The config is fetched for the order's merchant id. Only a non-null successful reply
        // continues to prepay; any other reply ends the flow without a listener call.
        MockPayModel.getInstance().requestPayConfig(payParams.mOrder.mMerchantId)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<GatewayPayConfigBean>() {
                    @Override
                    public void onFailure(Exception e) {
                        final AllInPayListener listener = KwaiPayDispatcher.getInstance().getListener();
                        if (listener != null) {
                            listener.onError(-1, Log.getStackTraceString(e));
                        }
                    }

                    @Override
                    public void onResponse(GatewayPayConfigBean paybean) {
                        if (paybean != null && paybean.isSuccess()) {
                            prepay(payParams);
                        }
                    }
                });
    }

    private void prepay(final PayParams payParams) {
        // Sends the fixed provider alipay and type h5, then the order fields. The timestamp is
        // sent as its decimal string, so 12345 becomes "12345".
        MockPayModel.getInstance().requestPrepay("alipay", "h5", payParams.mOrder.mMerchantId,
                String.valueOf(payParams.mOrder.mTimestamp), payParams.mOrder.mVersion, payParams.mOrder.mFormat, payParams.mOrder.mSign, payParams.mOrder.mBizContent)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<PrepayBean>() {
                    @Override
                    public void onFailure(Exception e) {
                        AllInPayListener listener = KwaiPayDispatcher.getInstance().getListener();
                        if (listener != null) {
                            listener.onError(-1, Log.getStackTraceString(e));
                        }
                    }

                    @Override
                    public void onResponse(PrepayBean prepayBean) {
                        if (prepayBean != null && prepayBean.isSuccess()) {
                            // Opens the web activity on the gateway URL with the prepay referer,
                            // and posts provider_config as the page's parameters. The load method
                            // 1 and the request code 1002 are fixed values passed through
                            // unchanged.
                            KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
                                    .with("extra_url", KwaiMockPay.GATEWAY_PAY_H5_ALIPAY)
                                    .with("extra_load_url_method", 1)
                                    .with("extra_referer", prepayBean.getReferer())
                                    .with("extra_post_param", prepayBean.getProvider_config())
                                    .with("extra_request_code", 1002)
                                    .request(new KwaiRouter.RouterResponse() {
                                        @Override
                                        public void handleResponse(String response) {
                                            // Whatever the page returns is only logged. When a
                                            // listener is set it always receives finish here,
                                            // never an error.
                                            Log.d("response>>", response);
                                            AllInPayListener listener = KwaiPayDispatcher.getInstance().getListener();
                                            if (listener != null) {
                                                PayResultModel paymModel = new PayResultModel();
                                                // Builds the extension by string concatenation and
                                                // inserts the values as they are. For example,
                                                // provider p and merchant m1 give
                                                // {"provider":"p","merchant_id":"m1"}.
                                                StringBuilder sb = new StringBuilder();
                                                sb.append("{");
                                                sb.append("\"provider\"").append(":").append("\"").append(payParams.mProvider).append("\"");
                                                sb.append(",");
                                                sb.append("\"merchant_id\"").append(":").append("\"").append(payParams.mOrder.mMerchantId).append("\"");
                                                sb.append("}");
                                                paymModel.setExtension(sb.toString());
                                                listener.finish(paymModel);
                                            }
                                        }
                                    });
                        }
                    }
                });
    }
}
