/*
 * Forwards game performance reports from JSON requests to AllInSDKClient, one method per kind of
 * report, and sends no reply. Each method reads its fields with opt lookups, so missing keys
 * become "", 0 or an empty map rather than errors. reportNetworkDelay alone skips the SDK call,
 * when its "netWorkDelayInfo" object is absent.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import com.kwai.opensdk.allin.client.AllInSDKClient;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class PerformanceReportBridge extends BaseBridge {

    /**
     * Eagerly created, and the private constructor keeps it the only instance.
     */
    private static PerformanceReportBridge INSTANCE = new PerformanceReportBridge();

    public static PerformanceReportBridge getInstance() {
        return INSTANCE;
    }

    private PerformanceReportBridge() {
    }

    public void reportSceneAction(JSONObject requestJSON) {

        String sceneName = requestJSON.optString("sceneName", "");
        String action = requestJSON.optString("action", "");

        AllInSDKClient.reportScene(sceneName, action);
    }

    public void reportNetworkDelay(JSONObject requestJSON) {
        // All four delay fields are passed as strings; optString turns a JSON number such as 35
        // into "35".
        JSONObject networkDelayJSONObject = requestJSON.optJSONObject("netWorkDelayInfo");
        if (networkDelayJSONObject != null) {

            String delayTime = networkDelayJSONObject.optString("delayTime", "");
            String netAddress = networkDelayJSONObject.optString("netAddress", "");
            String port = networkDelayJSONObject.optString("port", "");
            String pingType = networkDelayJSONObject.optString("pingType", "");

            AllInSDKClient.reportGameNetworkWithDelayTime(delayTime, netAddress, port, pingType);

        }
    }

    public void reportTargetFPS(JSONObject requestJSON) {
        // A missing fps is reported as 0.
        int fps = requestJSON.optInt("fps",0);

        AllInSDKClient.reportGameTargetFPS(fps);
    }

    public void reportPictureQuality(JSONObject requestJSON) {
        // optString without a fallback gives "" when pictureQuality is missing.
        String pictureQuality = requestJSON.optString("pictureQuality");

        AllInSDKClient.reportGamePictureQuality(pictureQuality);
    }

    public void reportExpandInfo(JSONObject requestJSON) {
        // Each value is flattened to a string: {"a":1,"b":true} becomes a→"1" and b→"true", and a
        // nested object becomes its JSON text. Without expandInfo an empty map is still reported.
        JSONObject expandInfoJSONObject = requestJSON.optJSONObject("expandInfo");
        HashMap<String, String> expandInfoMap = new HashMap<String, String>();

        if (expandInfoJSONObject != null) {
            Iterator<String> iterator = expandInfoJSONObject.keys();

            if (iterator != null) {
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    expandInfoMap.put(key, expandInfoJSONObject.optString(key));
                }
            }
        }
        AllInSDKClient.reportGameExpandInfo(expandInfoMap);
    }
}
