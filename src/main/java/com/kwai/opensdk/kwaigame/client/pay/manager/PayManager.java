/*
 * Makes HTTP calls to the pay gateway. One fetches a merchant's enabled pay methods and provider
 * config, one places a unified prepay order, and one reads a QR order's pay status. Each call
 * builds its URL from PayConstant at call time, sends it through NetUtil with headers from
 * GatewayPayUtils, and gets the body back as a return value, all on the calling thread. The two
 * POST calls return null for a missing merchant id, no network, or an empty or non-JSON reply.
 * They return a filled response when code is SUCCESS and throw GatewayPayException carrying code
 * and msg otherwise.
 */
package com.kwai.opensdk.kwaigame.client.pay.manager;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.GatewayPayUtils;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.internal.utils.NetUtil;
import com.kwai.opensdk.kwaigame.client.pay.constants.PayConstant;
import com.kwai.opensdk.kwaigame.client.pay.exception.GatewayPayException;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayPayConfigResponse;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayPayPrepayResponse;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayPayResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PayManager{

    private static final String TAG = "PayManager";
    /**
     * The instance is created eagerly, but every request method is static, so it holds no state.
     */
    private static PayManager payManager = new PayManager();

    public static PayManager getInstance() {
        return payManager;
    }

    /**
     * 支付：获取开通支付方式和三方配置信息
     */
    public static GatewayPayResponse<GatewayPayConfigResponse> gateWatPayConfig(Context mContext,
                                                                                String merchantId,
                                                                                boolean is_install_wechat_sdk,
                                                                                boolean is_install_alipay_sdk,
                                                                                boolean is_install_wechat,
                                                                                boolean is_install_alipay) throws Exception {

        // The merchant id is checked before the network, so a bad id never triggers a request.
        if (TextUtils.isEmpty(merchantId)) {
            Log.e(TAG, "cancel gateWatPayConfig merchantId " + merchantId);
            return null;
        }

        // A null network type is treated as offline, and the method returns null without sending
        // anything.
        if (NetworkUtil.getNetWorkType(mContext) == null) {
            return null;
        }
        // getPayHost ends with "/", so this gives host + "/pay/trade/config".
        String url = PayConstant.getPayHost() + "pay/trade/config";

        // Each boolean flag is sent as the text "true" or "false".
        Map<String, String> postParam = new HashMap<>(3);
        postParam.put("merchant_id", merchantId);
        postParam.put("is_install_wechat_sdk", String.valueOf(is_install_wechat_sdk));
        postParam.put("is_install_alipay_sdk", String.valueOf(is_install_alipay_sdk));
        postParam.put("is_install_wechat", String.valueOf(is_install_wechat));
        postParam.put("is_install_alipay", String.valueOf(is_install_alipay));

        String data = NetUtil.postFrom(url, postParam, GatewayPayUtils.buildHeaderParam());

        if (TextUtils.isEmpty(data)) {
            return null;
        } else {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(data);
            } catch (Throwable throwable) {
                Log.e(TAG, " gateWatPayConfig " + throwable.toString());
                return null;
            }

            // Only an exact "SUCCESS" counts. A missing code becomes "" through optString and so
            // takes the exception path.
            if (jsonObject.optString("code").equals("SUCCESS")) {
                GatewayPayConfigResponse mPayConfigResponse = new GatewayPayConfigResponse();

                JSONObject provider_configObject = null;
                try {
                    // optString gives a nested object's JSON text, so this accepts either a nested
                    // object or a JSON string. If the field is missing or malformed, the map is
                    // left empty.
                    provider_configObject = new JSONObject(jsonObject.optString("provider_config"));
                } catch (Exception throwable) {
                    provider_configObject = new JSONObject();
                }

                mPayConfigResponse.mProviderConfig = new HashMap<>();
                // Every value is stored as a string, and a nested object is kept as its JSON text.
                Iterator<String> it = provider_configObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = provider_configObject.optString(key);
                    mPayConfigResponse.mProviderConfig.put(key, value);
                }

                GatewayPayResponse<GatewayPayConfigResponse> response =
                        new GatewayPayResponse<GatewayPayConfigResponse>(jsonObject.optString("code")
                                , jsonObject.optString("msg")
                                , mPayConfigResponse);
                return response;
            } else {
                GatewayPayResponse<GatewayPayConfigResponse> response =
                        new GatewayPayResponse<GatewayPayConfigResponse>(jsonObject.optString("code")
                                , jsonObject.optString("msg"), null);
                throw new GatewayPayException(response);
            }

        }

    }

    /**
     * 网关统一下单
     */
    public static GatewayPayResponse<GatewayPayPrepayResponse> gatewayPayPrepay(Context mContext,
                                                                                String pay_type,
                                                                                String type,
                                                                                String merchant_id,
                                                                                long timestamp,
                                                                                String version,
                                                                                String format,
                                                                                String sign,
                                                                                String biz_content) throws Exception {

        if (TextUtils.isEmpty(merchant_id)) {
            Log.e(TAG, "cancel gatewayPayPrepay merchantId " + merchant_id);
            return null;
        }

        if (NetworkUtil.getNetWorkType(mContext) == null) {
            return null;
        }

        // The provider and type become path segments. For example, pay_type "A" and type "B" give
        // host + "/pay/trade/prepay/A/B".
        String url = PayConstant.getPayHost() + "pay/trade/prepay/" + pay_type + "/" + type;

        Map<String, String> postParam = new HashMap<>(8);
        postParam.put("provider", pay_type);
        postParam.put("TYPE", type);
        postParam.put("merchant_id", merchant_id);
        // The timestamp is sent as its decimal text.
        postParam.put("timestamp", timestamp + "");
        postParam.put("version", version);
        postParam.put("format", format);
        postParam.put("sign", sign);
        postParam.put("biz_content", biz_content);


        String data = NetUtil.postFrom(url, postParam, GatewayPayUtils.buildHeaderParam());

        if (TextUtils.isEmpty(data)) {
            return null;
        } else {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(data);
            } catch (Throwable throwable) {
                Log.e(TAG, " gatewayPayPrepay " + throwable.toString());
                return null;
            }

            if (jsonObject.optString("code").equals("SUCCESS")) {
                GatewayPayPrepayResponse responseData = new GatewayPayPrepayResponse();

                // Any field absent from the reply becomes "" rather than null.
                responseData.mOutTradeNo = jsonObject.optString("out_trade_no");
                responseData.mGatewayTradeNo = jsonObject.optString("gateway_trade_no");
                responseData.mReferer = jsonObject.optString("referer");
                // provider_config is kept here as raw text, unlike in gateWatPayConfig, which
                // splits it into a map.
                responseData.mProviderConfig = jsonObject.optString("provider_config");

                GatewayPayResponse<GatewayPayPrepayResponse> response =
                        new GatewayPayResponse<GatewayPayPrepayResponse>(jsonObject.optString("code"),
                                jsonObject.optString("msg"), responseData);
                return response;
            } else {
                GatewayPayResponse<GatewayPayPrepayResponse> response =
                        new GatewayPayResponse<GatewayPayPrepayResponse>(jsonObject.optString("code"), jsonObject.optString("msg"), null);
                throw new GatewayPayException(response);
            }

        }
    }


    /**
     * 获取二维码支付状态
     */
    public static String getQrPayStatus(Context mContext, String allin_trade_no) {

        // This method checks the network before the trade number, but either failure returns null
        // without a request.
        if (NetworkUtil.getNetWorkType(mContext) == null) {
            return null;
        }

        if (TextUtils.isEmpty(allin_trade_no)) {
            return null;
        }

        // getQrPayStatusUrl has no trailing slash, so the path supplies its own leading "/".
        String url = PayConstant.getQrPayStatusUrl() + "/api/order/pay_status";

        Map<String, String> getParam = new HashMap<>(2);
        getParam.put("app_id", DataUtil.getAppId());
        getParam.put("allin_trade_no", allin_trade_no);


        // The body is returned unparsed, and no SUCCESS check or exception is applied, unlike the
        // two POST calls.
        String data = NetUtil.get(url, getParam, GatewayPayUtils.buildHeaderParam());

        return data;

    }
}
