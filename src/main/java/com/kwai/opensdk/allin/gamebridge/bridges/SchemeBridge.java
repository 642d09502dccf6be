/*
 * Registers the deep-link schemes the app accepts and relays parsed scheme results back to the
 * game. initSchemeList filters the game's list and passes it to AllInSchemeClient.init.
 * parseScheme hands an Intent to AllInSchemeClient. When the listener fires, the host, scheme and
 * parameter map are packed into a "schemeModel" object and pushed to the game as a new
 * "Scheme"/"onSchemeCallback" request through AllinBridge, not as a response.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import android.content.Intent;
import android.text.TextUtils;

import com.kwai.common.internal.log.Flog;
import com.kwai.opensdk.AllInSchemeClient;
import com.kwai.opensdk.AllInSchemeListener;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchemeBridge extends BaseBridge {

    private final String TAG = SchemeBridge.class.getSimpleName();

    private static SchemeBridge INSTANCE = new SchemeBridge();

    private SchemeBridge() {
    }

    public static SchemeBridge getInstance() {
        return INSTANCE;
    }

    /**
     * getJSONArray throws when "schemeList" is missing or is not an array, which yields false.
     * Empty entries are dropped, so ["a","","b"] registers only a and b.
     */
    public boolean initSchemeList(JSONObject initSchemeParam) {
        try {
            Flog.d(TAG, "initSchemeList!");
            ArrayList<String> schemeList = new ArrayList<>();
            JSONArray schemes = initSchemeParam.getJSONArray("schemeList");
            for (int i = 0; i < schemes.length(); i++) {
                String scheme = schemes.optString(i, "");
                if (!TextUtils.isEmpty(scheme)) {
                    schemeList.add(scheme);
                }
            }
            AllInSchemeClient.init(schemeList);
            Flog.d(TAG, "initSchemeList finished!");
        } catch (Exception e) {
            Flog.d(TAG, "initSchemeList date error!");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void parseScheme(Intent intent) {
        try {
            // Catching Throwable means any failure inside parseScheme, Errors included, is only
            // printed and never reaches the caller.
            AllInSchemeClient.parseScheme(intent, new AllInSchemeListener() {
                @Override
                public void onResult(Map<String, String> params, String host, String scheme) {
                    try {
                        JSONObject response = new JSONObject();
                        JSONObject schemeModel = new JSONObject();
                        // The host is exposed to the game under the key "path".
                        schemeModel.put("path", host);
                        schemeModel.put("scheme", scheme);
                        JSONObject paramJson = new JSONObject();
                        // A null map still produces an empty "params" object, so the game always
                        // receives that key.
                        if (params != null) {
                            for (String key : params.keySet()) {
                                paramJson.put(key, params.get(key));
                            }
                        }
                        schemeModel.put("params", paramJson);

                        response.put("schemeModel", schemeModel);
                        // No game request is waiting for this result, so it is sent as a fresh
                        // request to the "Scheme" handler instead of through sendAllinResponse.
                        AllinBridge.getInstance().sendAllinRequest("Scheme", "onSchemeCallback", response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
