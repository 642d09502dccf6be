/*
 * Turns a JSON bind or unbind response into a BindResult and hands it to the user listener that
 * KwaiUserDispatcher holds, calling onBindResult or onUnBindResult depending on the "action"
 * field. The success codes become 0. Other codes pass through unchanged, except 0, which becomes
 * 2012. Malformed JSON is also reported as 2012, with a default failure message. The class keeps
 * no state, and its one static method is the only entry point.
 */
package com.kwai.opensdk.manager;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.UserType;
import com.kwai.common.user.account.BindResult;
import com.kwai.opensdk.allin.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

public class KwaiBindManager {

    private static final String TAG = KwaiBindManager.class.getSimpleName();

    /**
     * 绑定解绑的返回
     *
     * @param response 结果
     */
    public static void callbackBindResult(String response) {
        // The listener is read once, before parsing. If it is null, the response is still parsed
        // and logged but nothing is reported.
        AllInUserListener kwaiUserListener = KwaiUserDispatcher.getInstance().getListener();
        Flog.e(TAG, "showAccountManager: " + response);
        // These defaults are declared outside the try so the catch block can use them. If parsing
        // fails at the JSONObject constructor, isBind is still false, so the failure is reported
        // through onUnBindResult with channel CHANNEL.
        boolean isBind = false;
        UserType.Login login = UserType.Login.CHANNEL;
        BindResult bindResult = new BindResult();
        try {
            JSONObject responseJson = new JSONObject(response);
            // Any action other than exactly "bind", including a missing action, is treated as an
            // unbind.
            isBind = "bind".equals(responseJson.optString("action"));
            // A missing errorCode becomes -1, which reaches the listener unchanged unless it
            // equals one of the success constants.
            int errorCode = responseJson.optInt("errorCode", -1);
            String msg = responseJson.optString("message", isBind ? "绑定失败" : "解绑失败");
            String channel = responseJson.optString("channel", "");
            // Matching is case-sensitive, and an empty or unknown channel leaves login as CHANNEL.
            // For example, "QQ" stays CHANNEL while "qq" maps to QQ.
            switch (channel) {
                case "ks":
                    login = UserType.Login.KS;
                    break;
                case "passport":
                    login = UserType.Login.PHONE;
                    break;
                case "qq":
                    login = UserType.Login.QQ;
                    break;
                case "wechat":
                    login = UserType.Login.WEIXIN;
                    break;
                case "google":
                    login = UserType.Login.GOOGLE;
                    break;
                case "facebook":
                    login = UserType.Login.FACEBOOK;
                    break;
                case "email":
                    login = UserType.Login.EMAIL;
                    break;
                case "taptap":
                    login = UserType.Login.TapTap;
                    break;
            }
            bindResult.setMessage(msg);
            bindResult.setChannel(login);
            // The listener receives 0 only for the two success constants. A non-success errorCode
            // of 0 is reported as 2012, and any other code, for example 5, passes through as 5.
            if (errorCode == ResultCode.BIND_SUCCESS || errorCode == ResultCode.UNBIND_SUCCESS) {
                bindResult.setResultCode(0);
            } else {
                bindResult.setResultCode(errorCode == 0 ? 2012 : errorCode);
            }
            if (kwaiUserListener != null) {
                if (isBind) {
                    kwaiUserListener.onBindResult(bindResult.getResultCode(), bindResult);
                } else {
                    kwaiUserListener.onUnBindResult(bindResult.getResultCode(), bindResult);
                }
            }
        } catch (JSONException e) {
            // Only JSONException is handled here, and only a listener that is present is notified.
            e.printStackTrace();
            if (kwaiUserListener != null) {
                String msg = isBind ? "绑定失败" : "解绑失败";
                bindResult.setResultCode(2012);
                bindResult.setMessage(msg);
                bindResult.setChannel(login);

                if (isBind) {
                    kwaiUserListener.onBindResult(bindResult.getResultCode(), bindResult);
                } else {
                    kwaiUserListener.onUnBindResult(bindResult.getResultCode(), bindResult);
                }
            }
        }

    }
}
