/*
 * Checks a message against sensitive-word categories for the game, in two forms.
 * isSensitiveWordSync returns its answer as a JSON string. isSensitiveWord answers the pending
 * request later through AllinBridge. Both build the category list the same way from "typeList" and
 * rewrite a result code of 0 to 1. Both then serialise the SensitiveResult with Gson and re-parse
 * it so it can be nested under "sensitiveResult".
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import com.kwai.common.internal.gson.Gson;
import com.kwai.common.internal.log.Flog;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.opensdk.kwaigame.client.Sensitive;
import com.kwai.opensdk.kwaigame.client.listener.SensitiveListener;
import com.kwai.opensdk.kwaigame.client.model.SensitiveResult;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensitiveBridge extends BaseBridge {

    private final static String TAG = SensitiveBridge.class.getSimpleName();
    private static SensitiveBridge INSTANCE = new SensitiveBridge();

    public static BaseBridge getInstance() {
        return INSTANCE;
    }

    /**
     * Returns "" when Sensitive gives no result, and otherwise {"sensitiveResult":{...}}. If the
     * Gson text cannot be re-parsed, the return value is just "{}".
     */
    public String isSensitiveWorldSync(JSONObject params) {
        Flog.d(TAG, "isSensitiveWorldSync");
        String msg = params.optString("msg", "");
        JSONArray playArr = params.optJSONArray("typeList");
        List<String> typeList = new LinkedList<>();
        if (playArr != null) {
            // An element that getString rejects is skipped on its own, so typeList can be shorter
            // than the array. A missing "typeList" leaves the list empty.
            for (int i = 0; i < playArr.length(); i++) {
                try {
                    typeList.add(playArr.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        SensitiveResult result = Sensitive.isSensitiveWordSync(msg, typeList);
        if (result != null) {
            if (result.code == 0) {
                result.code = 1;// a code of 0 is returned to the game as 1
            }
            // The Gson round trip turns the result's fields into JSON keys named after those
            // fields, so the game sees whatever fields SensitiveResult serialises.
            Gson gson = new Gson();
            String gsonStr = gson.toJson(result);

            JSONObject response = new JSONObject();
            try {
                JSONObject sensitiveResult = new JSONObject(gsonStr);
                response.put("sensitiveResult", sensitiveResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return response.toString();
        }
        return "";
    }

    /**
     * requestJSONObject is captured so the callback can answer the right request. When the
     * callback receives null, it returns and no response is ever sent for that request.
     */
    public void isSensitiveWord(JSONObject params, final JSONObject requestJSONObject) {
        Flog.d(TAG, "isSensitiveWord");
        String msg = params.optString("msg", "");
        JSONArray playArr = params.optJSONArray("typeList");
        List<String> typeList = new LinkedList<>();
        if (playArr != null) {
            for (int i = 0; i < playArr.length(); i++) {
                try {
                    typeList.add(playArr.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Sensitive.isSensitiveWord(msg, typeList, new SensitiveListener() {
            @Override
            public void OnResult(SensitiveResult sensitiveResult) {
                if (sensitiveResult == null) {
                    return;
                }
                try {
                    if (sensitiveResult.code == 0) {
                        sensitiveResult.code = 1;
                    }

                    Gson gson = new Gson();
                    String gsonStr = gson.toJson(sensitiveResult);

                    JSONObject response = new JSONObject();
                    JSONObject sensitiveResultJson = new JSONObject(gsonStr);
                    response.put("sensitiveResult", sensitiveResultJson);

                    // A null error argument with a response object marks this as a success reply,
                    // even though the code inside may describe a hit.
                    AllinBridge.getInstance().sendAllinResponse(requestJSONObject, null, response);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
