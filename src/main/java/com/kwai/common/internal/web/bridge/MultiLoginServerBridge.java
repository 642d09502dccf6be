/*
 * Serves getMultiLoginServer requests that list or revoke device logins for the current parasitic
 * app id from MultiGame. The URL's method parameter picks the action. getDevices calls
 * AuthDeviceRequest, cancelAuth calls CancelAuthRequest with the deviceId parameter, and any other
 * value gets an immediate error. Every outcome ends in backToH5, which puts a JSON string under
 * "result" and calls the URL's callback. Successes carry the Gson-serialized response, and
 * failures carry a string built by getErrorResult.
 */
package com.kwai.common.internal.web.bridge;

import android.net.Uri;
import android.text.TextUtils;

import com.kwai.common.internal.gson.Gson;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.web.BaseJSBridge;
import com.kwai.common.internal.web.BaseWebView;
import com.kwai.common.login.bean.AuthDeviceResponse;
import com.kwai.common.login.bean.CancelAuthResponse;
import com.kwai.common.login.requests.AuthDeviceRequest;
import com.kwai.common.login.requests.CancelAuthRequest;
import com.kwai.opensdk.MultiGame;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiLoginServerBridge extends BaseJSBridge {

    private static final String TAG = "MultiLoginServerBridge";
    public static final String COMMAND = "getMultiLoginServer";

    /**
     * These are the query parameter names and method values the page must send. Method matching
     * uses equals, so it is case-sensitive.
     */
    private static final String METHOD = "method";
    private static final String GET_DEVICES = "getDevices";
    private static final String CANCEL_AUTH = "cancelAuth";
    private static final String DEVICE_ID = "deviceId";

    @Override
    public void executeIFrameJS(final BaseWebView baseWebView, final String url) {
        Flog.d(TAG, "url:" + url);
        try {
            Uri uri = Uri.parse(url);
            String method = uri.getQueryParameter(METHOD);
            // A missing method parameter is null. Because equals is called on the constants, null
            // never throws here and simply falls through to the "method not support" error.
            if (GET_DEVICES.equals(method)) {
                getLoginDevices(baseWebView, uri);
            } else if (CANCEL_AUTH.equals(method)) {
                String deviceId = uri.getQueryParameter(DEVICE_ID);
                cancelAuth(baseWebView, uri, deviceId);
            } else {
                backToH5(baseWebView, uri, getErrorResult(-1, "method not support"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The result is always passed as a string, so the page gets JSON nested inside a string. A
     * JSONException here is only printed, and no callback is made.
     */
    private void backToH5(BaseWebView baseWebView, Uri uri, String result) {
        Flog.d(TAG, "backToH5:" + result);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result", result);
            evaluateJavascript(new WeakReference<>(baseWebView.getWebView()), uri.getQueryParameter("callback"), jsonObject, null);
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    private void getLoginDevices(final BaseWebView baseWebView, final Uri uri) {
        KwaiHttp.ins().create(AuthDeviceRequest.class)
                .getAuthDevices(MultiGame.getInstance().getCurrentParasiticAppId())
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<AuthDeviceResponse>() {
                    @Override
                    public void onResponse(AuthDeviceResponse response) {
                        backToH5(baseWebView, uri, new Gson().toJson(response));
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Every network failure uses code -1 with the exception's message as
                        // error_msg, for example {"result":-1,"error_msg":msg}, which is then
                        // nested as a string by backToH5.
                        String errorResult = getErrorResult(-1, e.getMessage());
                        backToH5(baseWebView, uri, errorResult);
                    }
                });
    }

    private void cancelAuth(final BaseWebView baseWebView, final Uri uri, String deviceId) {
        // An absent or empty deviceId is rejected locally with an error reply, and no network
        // request is sent.
        if (TextUtils.isEmpty(deviceId)) {
            backToH5(baseWebView, uri, getErrorResult(-1, "deviceId is null"));
            return;
        }
        KwaiHttp.ins().create(CancelAuthRequest.class)
                .cancelAuth(MultiGame.getInstance().getCurrentParasiticAppId(), deviceId)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<CancelAuthResponse>() {
                    @Override
                    public void onResponse(CancelAuthResponse response) {
                        backToH5(baseWebView, uri, new Gson().toJson(response));
                    }

                    @Override
                    public void onFailure(Exception e) {
                        String errorResult = getErrorResult(-1, e.getMessage());
                        backToH5(baseWebView, uri, errorResult);
                    }
                });
    }

    /**
     * Builds {"result":code,"error_msg":msg} and returns it as a string. If building the JSON
     * fails, it returns null, and callers pass that null on as the result.
     */
    private String getErrorResult(int result, String errorMsg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result", result);
            jsonObject.put("error_msg", errorMsg);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public String getBridgeCommand() {
        return COMMAND;
    }
}
