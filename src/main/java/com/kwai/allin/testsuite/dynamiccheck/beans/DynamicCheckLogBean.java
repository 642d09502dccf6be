/*
 * Holds one dynamic-check log entry read from a JSON object: whether it is required, the method
 * and feature it names, its params, and a map from callback method names to callback params.
 * parseJSON fills the fields from JSON, and copyValue overwrites them from another entry. Both add
 * to the same callbacks map, so callbacks build up across calls instead of being replaced.
 */
package com.kwai.allin.testsuite.dynamiccheck.beans;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicCheckLogBean {
    private boolean isRequired;
    private String method;
    private String featureName;
    private String featureId;
    private String params;
    private boolean isCallback;
    private HashMap<String, String> callbacks = new HashMap<>();

    public boolean isRequired() {
        return isRequired;
    }

    public String getMethod() {
        return method;
    }

    public String getFeatureName() {
        return featureName;
    }

    public boolean isCallback() {
        return isCallback;
    }

    public HashMap<String, String> getCallbacks() {
        return callbacks;
    }

    public String getFeatureId() {
        return featureId;
    }

    public String getParams() {
        return params;
    }

    public void parseJSON(JSONObject jsonObject) {
        isRequired = jsonObject.optBoolean("isRequired", false);
        // The suffix is always appended, so a missing key gives "()" and a value "login" gives
        // "login()".
        method = jsonObject.optString("method", "") + "()";
        featureName = jsonObject.optString("featureName", "");
        featureId = jsonObject.optString("featureId", "");
        isCallback = jsonObject.optBoolean("isCallback", false);
        params = jsonObject.optString("params", "");
        // Each element is read as an object. Entries with an empty or missing callbackMethod are
        // skipped, and a repeated method name keeps the params of its last occurrence.
        JSONArray array = jsonObject.optJSONArray("callbackResult");
        if (array != null && array.length() > 0) {
            for (int index = 0; index < array.length(); index++) {
                try {
                    JSONObject callback = (JSONObject) array.get(index);
                    String callbackFun = callback.optString("callbackMethod");
                    if (!TextUtils.isEmpty(callbackFun)) {
                        String callbackParams = callback.optString("callbackParams", "");
                        callbacks.put(callbackFun, callbackParams);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scalar fields are overwritten, but callbacks are merged. Keys from the other entry replace
     * matching keys here, and keys found only here are kept.
     */
    public void copyValue(DynamicCheckLogBean newLogBean) {
        isRequired = newLogBean.isRequired;
        method = newLogBean.method;
        isCallback = newLogBean.isCallback;
        featureName = newLogBean.featureName;
        featureId = newLogBean.featureId;
        callbacks.putAll(newLogBean.getCallbacks());
        params = newLogBean.params;
    }
}
