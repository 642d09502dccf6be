/*
 * Forwards crash data from the game to AllInSDKClient. Plain crash logs and custom exceptions are
 * unpacked from JSON into strings and a map. A registered params listener sends each key/value
 * pair the SDK supplies back to the game as a "Crash" request. testCrash raises an uncaught
 * exception on a fresh thread.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.log.KwaiCrashReportParamsListener;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashBridge extends BaseBridge {
    private static final String TAG = "CrashBridge";
    private CrashBridge() {}

    /**
     * Eager singleton; the private constructor keeps it the only instance.
     */
    private static CrashBridge INSTANCE = new CrashBridge();

    public static CrashBridge getInstance() {
        return INSTANCE;
    }


    public void crashLogReport(JSONObject jsonObject) {
        Flog.d(TAG, "crashLogReport:" + jsonObject.toString());
        // Each missing field is passed on as an empty string rather than null.
        String crashType = jsonObject.optString("crashType", "");
        String errorType = jsonObject.optString("errorType", "");
        String errorMessage = jsonObject.optString("errorMessage","");
        String errorStack = jsonObject.optString("errorStack","");
        AllInSDKClient.crashLogReport(crashType, errorType, errorMessage, errorStack);
    }

    public void registerCrashReportParamsListener(JSONObject jsonObject) {
        Flog.d(TAG, "registerCrashReportParamsListener");
        // Every call registers a new listener object with the client.
        AllInSDKClient.registerCrashReportParamsListener(new KwaiCrashReportParamsListener() {
            @Override
            public void addReportParam(String key, String value) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("key", key);
                    jsonObject.put("value", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each key/value pair is sent as its own OnCrashReportParamsCallback request.
                AllinBridge.getInstance().sendAllinRequest("Crash", "OnCrashReportParamsCallback", jsonObject);

            }
        });
    }

    public void reportCustomException(JSONObject jsonObject) {
        String errorClassName = jsonObject.optString("name", "");
        String errorType = jsonObject.optString("reason","");
        HashMap<String, String> params = new HashMap<>();
        JSONObject extendParams = jsonObject.optJSONObject("userInfo");
        if (extendParams != null) {
            // userInfo values are flattened to strings with optString; without userInfo, an empty
            // map is reported.
            Iterator iterator = extendParams.keys();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    String next = (String) iterator.next();
                    params.put(next, extendParams.optString(next));
                }
            }
        }
        AllInSDKClient.reportCustomException(errorClassName, errorType, params);
    }

    public void testCrash(JSONObject jsonObject) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Thrown on a new thread with no handler here, so it ends that thread as an
                // uncaught exception rather than returning to the bridge caller.
                throw new RuntimeException("uniapi crash test...");
            }
        });
        thread.start();
    }
}
