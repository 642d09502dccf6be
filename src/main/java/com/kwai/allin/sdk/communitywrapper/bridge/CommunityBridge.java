/*
 * Handles the community bridge command from the user-center web page. When community is enabled in
 * ConfigTask, it opens the community home route, tagged as coming from user_center, and reports an
 * entrance-click event with the app id. When community is disabled, nothing happens.
 */
package com.kwai.allin.sdk.communitywrapper.bridge;

import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.web.BaseJSBridge;
import com.kwai.common.internal.web.BaseWebView;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于从用户中心直接跳转 community 首页的桥
 */

public class CommunityBridge extends BaseJSBridge {

    public static final String COMMAND = "community";

    @Override
    public void executeIFrameJS(BaseWebView webView, String targetUrl) {

        if (ConfigTask.isCommunityEnable()) {
            JSONObject json = new JSONObject();
            try {
                // A failure to add this key is only printed. The route still opens, possibly with
                // an empty JSON payload.
                json.put("from", "user_center");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AllInSDKClient.rnCommunityRoute("HOME", json.toString(), null);
            HashMap<String, String> map = new HashMap<>();
            map.put("app_id", DataUtil.getAppId());
            SDKReport.report("allin_sdk_community_entrance_click", map);
        }
    }

    @Override
    public String getBridgeCommand() {
        return COMMAND;
    }

}
