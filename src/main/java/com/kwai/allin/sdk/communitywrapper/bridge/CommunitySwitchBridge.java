/*
 * Answers the web page's communitySwitch query by calling the JavaScript function named in the
 * callback query parameter of targetUrl. When community is enabled, the reply has result 1 and the
 * last message count, and a show event is reported with the app id. When it is disabled, the reply
 * has result "0" and nothing is reported.
 */
package com.kwai.allin.sdk.communitywrapper.bridge;

import android.net.Uri;
import android.util.Log;

import com.kwai.common.communityrn.CommunityRNManager;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.web.BaseJSBridge;
import com.kwai.common.internal.web.BaseWebView;
import com.kwai.common.utils.DataUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunitySwitchBridge extends BaseJSBridge {

    public static final String COMMAND = "communitySwitch";

    @Override
    public void executeIFrameJS(BaseWebView baseWebView, String targetUrl) {
        Uri uri = Uri.parse(targetUrl);
        WeakReference weakReference = new WeakReference<>(baseWebView.getWebView());
        JSONObject json = new JSONObject();
        if (ConfigTask.isCommunityEnable()) {
            try {
                json.put("result", ConfigTask.isCommunityEnable() ? 1 : 0);
                json.put("msgCount", CommunityRNManager.getInstance().getLastMsgCount());
                // The callback name comes from the URL, e.g. ...?callback=onSwitch calls onSwitch
                // with the JSON.
                BaseJSBridge.evaluateJavascript(new WeakReference<>(baseWebView.getWebView()), uri.getQueryParameter("callback"), json, null);
                HashMap<String, String> map = new HashMap<>();
                map.put("app_id", DataUtil.getAppId());
                SDKReport.report("allin_sdk_community_entrance_show", map);
            } catch (Exception e) {
                Flog.e("CommunitySwitchBridge", e.getMessage());
            }
        } else {
            try {
                // In this branch result is the string "0", while the enabled branch puts the
                // number 1.
                json.put("result", "0");
                BaseJSBridge.evaluateJavascript(weakReference, uri.getQueryParameter("callback"), json, null);
            } catch (JSONException e) {
                Flog.e(COMMAND, Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public String getBridgeCommand () {
        return COMMAND;
    }
}
