/*
 * Static facade over settings held elsewhere. The app id comes from CommonConfig, device ids and
 * the stored options JSON from DataUtil, and the game's listener and WebViewClient proxy sit in
 * two static fields. The options switches and carrier parameters are parsed from the stored JSON
 * on every call. They therefore follow the latest saved config, and fall back to false or null
 * when nothing is stored or the JSON does not parse.
 */
package com.kwai.common.internal.config;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.common.GlobalConfigListener;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.model.PWFreeParam;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.web.IWebViewClientProxy;
import com.kwai.common.utils.DataUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Static door to the SDK's settings: the environment, the app id, the device id, and the switches
 * of the options config fetched at init.
 */
public class CommonConfigManager {
    /**
     * Set by the game and read by ConfigTask when the options request finishes; when it is null,
     * nobody is told.
     */
    private static GlobalConfigListener sGlobalConfigListener;
    private static IWebViewClientProxy sWebViewClientProxy;

    /**
     * True when the app started in a test environment (EnvSpUtil, applied by KwaiGameConstant.setEnv).
     */
    public static boolean isTestEnv() {
        return KwaiGameConstant.isUserTest;
    }

    /** The global device id given by the security SDK; "" until it is known. */
    public static String getGlobalId() {
        return com.kwai.common.utils.DataUtil.getGlobalId();
    }

    public static String getAppId() {
        return CommonConfig.getInstance().getAppId();
    }

    public static String getDeviceId(Context context) {
        return DataUtil.getDeviceId();
    }

    /**
     * The carriers the options config (communication_operator, keyed by PWFreeType value) offers
     * one-click login with; null when it offers none.
     */
    public static PWFreeType[] getPWFreeOperators() {
        Map<PWFreeType, PWFreeParam> params = getPWFreeParams();
        // The array keeps the order of PWFreeType.values(), because getPWFreeParams fills a
        // LinkedHashMap in that order.
        return params == null ? null : params.keySet().toArray(new PWFreeType[0]);
    }

    /** Each offered carrier's app id, key and passport app id; null when none is offered. */
    public static Map<PWFreeType, PWFreeParam> getPWFreeParams() {
        String json = DataUtil.getGlobalConfig();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Example: {"communication_operator":{"1":{"app_id":"a","app_key":"k"}}} gives one
            // entry for a type whose getValue() is 1, if such a type exists, and optString leaves
            // its passport app id as "".
            JSONObject operators = new JSONObject(json).optJSONObject("communication_operator");
            if (operators == null) {
                return null;
            }
            Map<PWFreeType, PWFreeParam> params = new LinkedHashMap<>();
            for (PWFreeType type : PWFreeType.values()) {
                // Keys are the decimal text of each type's value. Types missing from the config
                // are skipped, and config keys that match no type are never read.
                JSONObject operator = operators.optJSONObject(String.valueOf(type.getValue()));
                if (operator != null) {
                    params.put(type, new PWFreeParam(operator.optString("app_id"), operator.optString("app_key"),
                            operator.optString("passport_app_id")));
                }
            }
            // An object with no known carrier gives null rather than an empty map, so callers only
            // need a null check.
            return params.isEmpty() ? null : params;
        } catch (JSONException e) {
            // Malformed JSON counts as no carriers offered.
            return null;
        }
    }

    /**
     * A permission answer given to one of the SDK's own activities: the SDK hears it as it hears
     * the game activity's (AllInSDKClient.onRequestPermissionsResult), for the activity on top.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes whichever activity ActivityLifeCycleManager last recorded, not the activity that
        // received the answer.
        com.kwai.opensdk.allin.client.AllInSDKClient.onRequestPermissionsResult(
                com.kwai.common.ActivityLifeCycleManager.getInstance().getLastActivity(), requestCode, permissions, grantResults);
    }

    /**
     * Whether the options config allows collecting device identifiers.
     */
    public static boolean needIdentifierCollection() {
        return globalSwitch("identifier_collection");
    }

    public static boolean isFeedBackEnable() {
        return globalSwitch("feedback_enable");
    }

    /** Reports a statistics event with its values. */
    public static void onStatisticsEvent(String event, java.util.Map<String, String> params) {
        // The params are copied into a new HashMap, so later changes by the caller do not reach
        // the report. A null map throws NullPointerException here.
        com.kwai.common.internal.report.Statics.logLoginShowOrClick(event, new java.util.HashMap<>(params));
    }

    private static boolean globalSwitch(String key) {
        String json = DataUtil.getGlobalConfig();
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            // optBoolean gives false for a missing key and also accepts the string "true". An
            // empty or unparsable config gives false as well, so every switch reads off until a
            // config has been saved.
            return new JSONObject(json).optBoolean(key);
        } catch (JSONException e) {
            return false;
        }
    }

    public static void setGlobalConfigListener(GlobalConfigListener listener) {
        sGlobalConfigListener = listener;
    }

    public static GlobalConfigListener getGlobalConfigListener() {
        return sGlobalConfigListener;
    }

    /** The game's WebViewClient proxy (KwaiAPIFactory.registerWebViewClientProxy); null clears it. */
    public static void registerWebViewClientProxy(IWebViewClientProxy proxy) {
        sWebViewClientProxy = proxy;
    }

    /** The JS bridges shared by every web page; none are registered in this build. */
    public static com.kwai.common.internal.web.WebViewJsBridgeProxyManager getJSBridgeProxy() {
        return sJSBridgeProxy;
    }

    private static com.kwai.common.internal.web.WebViewJsBridgeProxyManager sJSBridgeProxy;
}
