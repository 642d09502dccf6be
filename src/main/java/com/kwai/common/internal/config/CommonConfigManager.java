package com.kwai.common.internal.config;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.common.GlobalConfigListener;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.web.IWebViewClientProxy;
import com.kwai.common.utils.DataUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static door to the SDK's settings: the environment, the app id, the device id, and the switches
 * of the options config fetched at init.
 */
public class CommonConfigManager {
    private static GlobalConfigListener sGlobalConfigListener;
    private static IWebViewClientProxy sWebViewClientProxy;

    /**
     * True when the app started in a test environment (EnvSpUtil, applied by KwaiGameConstant.setEnv).
     */
    public static boolean isTestEnv() {
        return KwaiGameConstant.isUserTest;
    }

    public static String getAppId() {
        return CommonConfig.getInstance().getAppId();
    }

    public static String getDeviceId(Context context) {
        return DataUtil.getDeviceId();
    }

    /**
     * A permission answer given to one of the SDK's own activities: the SDK hears it as it hears
     * the game activity's (AllInSDKClient.onRequestPermissionsResult), for the activity on top.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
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

    private static boolean globalSwitch(String key) {
        String json = DataUtil.getGlobalConfig();
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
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
