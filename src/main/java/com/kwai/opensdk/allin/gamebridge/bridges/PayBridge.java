/*
 * Bridges payment, subscription renewal, product lookup and consumption reporting between JSON
 * requests and AllInSDKClient or AutoRenewalApi. pay builds a PayModel from the "payModel" object
 * and either starts payment with a shared listener or at once reports a 3004 parameter error. The
 * lazily created listener forwards results as "Pay" requests (onPaySuccess, onPayFailed), so
 * outcomes arrive as separate events rather than as a reply to pay. renewal and renewalWithUI
 * convert the "model" object through jsonToRenewal and call AutoRenewalApi on a background thread.
 * queryProductDetails answers its own request through sendAllinResponse with rawJSON.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.common.ICallback;
import com.kwai.common.internal.gson.Gson;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.pay.model.PayResultModel;
import com.kwai.common.pay.model.ProductDetail;
import com.kwai.common.renewal.RenewalModel;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.autorenewal.AutoRenewalApi;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayBridge extends BaseBridge {

    /**
     * Eagerly created, and the private constructor keeps it the only instance.
     */
    private static PayBridge INSTANCE = new PayBridge();

    /**
     * Set on the first getPayListener call and reused afterwards, so every payment started through
     * pay reports to this one listener.
     */
    private AllInPayListener payListener;


    public static final String TAG = PayBridge.class.getSimpleName();

    public static PayBridge getInstance() {
        return INSTANCE;
    }

    private PayBridge() {
    }

    /**
     * Returns the same listener object on every call after the first.
     */
    public AllInPayListener getPayListener() {
        if (payListener == null) {
            payListener = new AllInPayListener() {
                @Override
                public void finish(PayResultModel model) {

                    Flog.d(TAG, "onPayCallback finish:");

                    JSONObject dataJSON = new JSONObject();
                    try {
                        // Null or empty product fields, or a null model, become "" so each key is
                        // always present. For example, a model with productID "p1" and no name or
                        // extension yields
                        // {"payResult":{"productId":"p1","productName":"","extension":""}}.
                        String productID = "";
                        String productName = "";
                        String extension = "";
                        if (model != null) {
                            if (!TextUtils.isEmpty(model.getProductID())) {
                                productID = model.getProductID();
                            }
                            if (!TextUtils.isEmpty(model.getProductName())) {
                                productName = model.getProductName();
                            }
                            if (!TextUtils.isEmpty(model.getExtension())) {
                                extension = model.getExtension();
                            }
                        }
                        dataJSON.put("productId", productID);
                        dataJSON.put("productName", productName);
                        dataJSON.put("extension", extension);

                        JSONObject payResultJSON = new JSONObject();
                        payResultJSON.put("payResult",dataJSON);

                        // Sent inside the try, so if building the payload throws, no success event
                        // goes out at all.
                        AllinBridge.getInstance().sendAllinRequest("Pay", "onPaySuccess", payResultJSON);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int code, String msg) {

                    Flog.d(TAG, "onPayCallback error onError: " + msg);

                    JSONObject errorJSON = new JSONObject();
                    // Wrapped as {"error":{"code":..,"msg":..}}. Unlike finish, the event is sent
                    // even if building this payload failed.
                    try {
                        JSONObject errorInfoJSON = new JSONObject();
                        errorInfoJSON.put("code", code);
                        errorInfoJSON.put("msg", msg);
                        errorJSON.put("error", errorInfoJSON);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AllinBridge.getInstance().sendAllinRequest("Pay", "onPayFailed", errorJSON);
                }
            };
        }

        return payListener;
    }

    public void pay(JSONObject requestJSON) {
        Flog.d(TAG, "pay start!");
        // code -1 with an empty msg means no error. Any parameter failure sets both, which routes
        // the request to the error branch at the end.
        int code = -1;
        String msg = "";

        PayModel payModel = new PayModel();
        if (requestJSON != null) {
            // The parameters sit under "payModel". If requestJSON is null, or that object is
            // missing or empty, the request is rejected with code 3004.
            requestJSON = requestJSON.optJSONObject("payModel");
        }
        if (requestJSON != null && requestJSON.length() > 0) {
            // Each getInt and getString throws when its key is missing or cannot be converted, so
            // one absent field rejects the whole request with 3004. Only isSubscribe is optional
            // and defaults to false.
            try {
                payModel.setProductNum(requestJSON.getInt("productNum"));
                payModel.setPrice(requestJSON.getInt("price"));
                payModel.setProductId(requestJSON.getString("productId"));
                payModel.setProductName(requestJSON.getString("productName"));
                payModel.setProductDesc(requestJSON.getString("productDesc"));
                payModel.setRoleId(requestJSON.getString("roleId"));
                payModel.setRoleLevel(requestJSON.getString("roleLevel"));
                payModel.setRoleName(requestJSON.getString("roleName"));
                payModel.setServerId(requestJSON.getString("serverId"));
                payModel.setServerName(requestJSON.getString("serverName"));
                payModel.setMerchantName(requestJSON.getString("merchantName"));
                payModel.setVip(requestJSON.getString("vip"));
                payModel.setPayNotifyUrl(requestJSON.getString("payNotifyUrl"));
                payModel.setAppID(requestJSON.getString("appID"));
                payModel.setCoinName("CNY");
                payModel.setSign(requestJSON.getString("sign"));
                payModel.setChannel(requestJSON.getString("channel"));
                payModel.setUserIp(requestJSON.getString("userIp"));
                payModel.setOrderId(requestJSON.getString("orderId"));
                payModel.setExtension(requestJSON.getString("extension"));
                payModel.setCoinName(requestJSON.getString("coinName"));
                payModel.setSubscribe(requestJSON.optBoolean("isSubscribe",false));
            } catch (Exception e) {
                e.printStackTrace();
                code = 3004;
                msg = TAG + " pay params error!";
            }
        } else {
            code = 3004;
            msg = TAG + " pay params error!";
        }
        // On the error path the listener is never called. The error goes out as a separate
        // "onPayCallback" event with the code as a string, for example
        // {"code":"3004","msg":"PayBridge pay params error!"}.
        if (TextUtils.isEmpty(msg) && (code == -1)) {
            AllInSDKClient.pay(payModel, getPayListener());
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", String.valueOf(code));
                jsonObject.put("msg", msg);
                Flog.d(TAG, "onPayCallback PayModel data error! code = " + code + " msg = " + msg);
                AllinBridge.getInstance().sendAllinRequest("Pay", "onPayCallback", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The JSON conversion runs on the calling thread. The AutoRenewalApi call runs inside
     * AsyncTask.execute, on AsyncTask's serial background executor, and reads the main activity
     * only when the task runs.
     */
    public void renewalWithUI(JSONObject requestJSON) {
        Flog.d(TAG, "renewalWithUI start!");



        final RenewalModel model = this.jsonToRenewal(requestJSON);


        Flog.d(TAG," jsonToRenewal:"+model.toString());

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (AutoRenewalApi.getInstance() != null) {
                    Flog.d(TAG," AutoRenewalApi.getInstance().renewal:"+model.toString());
                    AutoRenewalApi.getInstance().renewalWithUI(GlobalData.getMainActivity(), model);
                }
            }
        });
    }

    /**
     * Reads the "model" sub-object. If it is missing or empty, the untouched new RenewalModel is
     * returned. If any key is missing or has the wrong type, null is returned instead, because
     * every field here is required: firstPrice is read as a long, and price, days and provider as
     * ints.
     */
    public RenewalModel jsonToRenewal(JSONObject requestJSON) {
        RenewalModel model = new RenewalModel();
        if (requestJSON != null) {
            requestJSON = requestJSON.optJSONObject("model");
        }
        if (requestJSON != null && requestJSON.length() > 0) {
            try {
                model.setPrice(requestJSON.getInt("price"));
                model.setProductId(requestJSON.getString("productId"));
                model.setProductName(requestJSON.getString("productName"));
                model.setRoleId(requestJSON.getString("roleId"));
                model.setRoleName(requestJSON.getString("roleName"));
                model.setServerId(requestJSON.getString("serverId"));
                model.setServerName(requestJSON.getString("serverName"));
                model.setAppID(requestJSON.getString("appID"));
                model.setSign(requestJSON.getString("sign"));
                model.setChannel(requestJSON.getString("channel"));
                model.setUserIp(requestJSON.getString("userIp"));
                model.setExtension(requestJSON.getString("extension"));
                model.setFirstPrice(requestJSON.getLong("firstPrice"));
                model.setDays(requestJSON.getInt("days"));
                model.setGameId(requestJSON.getString("gameId"));
                model.setProvider(requestJSON.getInt("provider"));
                model.setUserIp(requestJSON.getString("userIp"));
                model.setNotifyUrl(requestJSON.getString("notifyUrl"));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return model;
    }

    public void renewal(JSONObject requestJSON) {
        Flog.d(TAG, "renewal start!");
        // Same flow as renewalWithUI, except that it calls AutoRenewalApi.renewal and does not log
        // the converted model before scheduling.
        final RenewalModel model = this.jsonToRenewal(requestJSON);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (AutoRenewalApi.getInstance() != null) {
                    Flog.d(TAG," AutoRenewalApi.getInstance().renewal:"+model.toString());
                    AutoRenewalApi.getInstance().renewal(GlobalData.getMainActivity(), model);
                }
            }
        });
    }

    /**
     * requestJSON is not read; the list comes straight from AutoRenewalApi on the calling thread.
     */
    public List<Integer> getSupportProvider(JSONObject requestJSON) {
        return AutoRenewalApi.getInstance().getSupportProvider();
    }

    public void queryProductDetails(JSONObject requestJSON, final JSONObject rawJSON) {

        Flog.d(TAG, "queryProductDetails");
        // Product ids are read from "queryConfig.productIds". An entry that getString rejects is
        // skipped and the rest are still queried. With no array, an empty list is sent.
        List<String> productIds = new LinkedList<>();
        JSONObject queryConfigJSONObject = requestJSON.optJSONObject("queryConfig");
        JSONArray productIdsJSONArray = queryConfigJSONObject.optJSONArray("productIds");
        if (productIdsJSONArray != null) {
            for (int i = 0; i < productIdsJSONArray.length(); ++i) {
                String productIdItem = null;
                try {
                    productIdItem = productIdsJSONArray.getString(i);
                    productIds.add(productIdItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        boolean isSubscribe = queryConfigJSONObject.optBoolean("isSubscribe", false);
        // extendJSON is passed on as a raw string, "" when absent.
        String extensionString = queryConfigJSONObject.optString("extendJSON", "");

        AllInSDKClient.queryProductDetails(productIds, isSubscribe, extensionString, new ICallback<List<ProductDetail>>() {
            @Override
            public void onSuccess(List<ProductDetail> datas) {
                // A null result is replaced by an empty list so productList is always present. It
                // holds Gson's output as a JSON string, not a nested array, for example "[]" when
                // no products come back.
                if (datas==null){
                    datas = new ArrayList<ProductDetail>();
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("productList", new Gson().toJson(datas));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AllinBridge.getInstance().sendAllinResponse(rawJSON, null, jsonObject);
            }

            @Override
            public void onError(int code, String msg) {
                Log.d(TAG,">>>>>>>>>>>>>>>>>>>>>PayBridge onError:"+msg);
                JSONObject errorJSON = new JSONObject();
                try {
                    errorJSON.put("code", code);
                    errorJSON.put("msg", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On error, the code and message go in the second argument and the third is null.
                AllinBridge.getInstance().sendAllinResponse(rawJSON, errorJSON, null);
            }
        });
    }

    public void reportGameConsumption(JSONObject requestJSON) {
        Flog.d(TAG, "reportGameConsumption");
        // optDouble without a fallback yields NaN when purchaseAmount is missing or not numeric,
        // and that NaN is passed on unchanged.
        double purchaseAmount = requestJSON.optDouble("purchaseAmount");
        AllInSDKClient.reportGameConsumption(purchaseAmount);
    }
}
