/*
 * Handles the launcher-level calls from the game: SDK start-up, runtime configuration, log
 * forwarding and upload, environment switching, and simple identity and channel getters. init and
 * uploadLog are asynchronous. Each hands AllInSDKClient a listener that, when it fires, fetches
 * the caller's stored callback info from userListenerMap under the method's name, replies through
 * AllinBridge.sendAllinResponse and then removes that entry. The other methods answer directly
 * with a value or JSON string. setConfig writes into the shared CommonConfig, and getConfig reads
 * it back together with channel and app details.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import android.text.TextUtils;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.log.ILog;
import com.kwai.common.internal.manager.LogReportManager;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.EnvSpUtil;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LauncherBridge extends BaseBridge {
    private static LauncherBridge INSTANCE = new LauncherBridge();

    private final String TAG = LauncherBridge.class.getSimpleName();
    private static final String ONLINE_APPID = "YOUR_ONLINE_APP_ID";
    private static final String STAGING_TEST_APPID = "YOUR_STAGING_TEST_APP_ID";
    private LauncherBridge() {}
    public static LauncherBridge getInstance(){
        return INSTANCE;
    }

    /**
     * Reads gameName and the custom upgrade UI flag from the "config" string; if that key is
     * missing or not valid JSON, init still runs with an empty gameName and the flag false.
     */
    public void init(JSONObject paramsToNative) {
        Flog.d(TAG, "init start!");

        String gameName = "";
        boolean isAllInApkUpgradeCustomUI = false;
        try {
            JSONObject config = new JSONObject(paramsToNative.getString("config"));
            gameName = config.optString("gameName");
            isAllInApkUpgradeCustomUI = config.optBoolean("isAllInApkUpgradeCustomUI", false);
        } catch (JSONException e) {
            e.printStackTrace();
            Flog.d(TAG, "init get gameName error!");
        }

        // An empty filter array is always passed to AllInSDKClient.init.
        int[] reportFilterKey = new int[0];
        // The custom upgrade UI from AllinApkUpgradeBridge is passed only when the config flag is
        // true; otherwise the last argument is null.
        AllInSDKClient.init(false, new AllInInitListener() {
            @Override
            public void onSuccess(String channel) {
                Flog.d(TAG, "init success: " + channel);
                // On success, launchData (channel, appId, marketChannel) goes in the data slot
                // with null in the error slot, and then the "init" entry is dropped.
                JSONObject callbackInfo = userListenerMap.get("init");
                JSONObject response = new JSONObject();
                try {
                    JSONObject launchData = new JSONObject();
                    launchData.put("channel", channel);
                    launchData.put("appId", KwaiAPIFactory.getAppId());
                    launchData.put("marketChannel", GlobalData.getPublishAppMarket());
                    response.put("launchData", launchData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AllinBridge.getInstance().sendAllinResponse(callbackInfo, null, response);
                userListenerMap.remove("init");
            }

            // Errors reply the other way round, with {"code","msg"} in the error slot and null
            // data, and then the "init" entry is dropped.
            @Override
            public void onError(int code, String msg) {
                Flog.d(TAG, "init onError: code: " + code + " msg: " + msg);
                JSONObject callbackInfo = userListenerMap.get("init");
                JSONObject response = new JSONObject();
                try {
                    response.put("code", code);
                    response.put("msg", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AllinBridge.getInstance().sendAllinResponse(callbackInfo, response, null);
                userListenerMap.remove("init");
            }
        }, gameName, reportFilterKey, isAllInApkUpgradeCustomUI ? AllinApkUpgradeBridge.getInstance().getAllInApkUpgradeCustomUI() : null);
    }

    /**
     * Parses the "configs" string and copies each recognised field into CommonConfig; returns
     * false if anything throws, such as an empty or malformed configs string, so the declared
     * JSONException never escapes.
     */
    public boolean setConfig(JSONObject paramsToNative) throws JSONException {
        try {
            String configs = paramsToNative.optString("configs");
            JSONObject config = new JSONObject(configs);
            JSONArray scopes = config.optJSONArray("scopes");
            List<String> scopeList = new ArrayList<>();
            // Scopes replace the stored list only when a non-empty array is given. Each element is
            // cast to String, so a number in the array throws, is caught, and stops the method
            // before scopes or any later field are stored.
            if (null != scopes && scopes.length() > 0) {
                for (int i = 0; i < scopes.length(); i++) {
                    scopeList.add((String) scopes.get(i));
                }
                CommonConfig.getInstance().setScope(scopeList);
            }
            // Each text field is applied only when non-empty, so leaving it out does not touch
            // what CommonConfig holds.
            String userId = config.optString("userId");
            if (!TextUtils.isEmpty(userId)) {
                CommonConfig.getInstance().setUserId(userId);
            }
            String zoneId = config.optString("zoneId");
            if (!TextUtils.isEmpty(zoneId)) {
                CommonConfig.getInstance().setZoneId(zoneId);
            }
            String serverId = config.optString("serverId");
            if (!TextUtils.isEmpty(serverId)) {
                CommonConfig.getInstance().setServerId(serverId);
            }
            String scenes = config.optString("scenes");
            if (!TextUtils.isEmpty(scenes)) {
                CommonConfig.getInstance().setScenes(scenes);
            }
            String extension = config.optString("extension");
            if (!TextUtils.isEmpty(extension)) {
                CommonConfig.getInstance().setExtension(extension);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns scopes, env, channel, marketChannel, appId and channelSdkVersion as a JSON string;
     * org.json omits any key whose value is null.
     */
    public String getConfig(JSONObject paramsToNative) throws JSONException {
        JSONObject result = new JSONObject();
        JSONArray scopes = new JSONArray();
        for (String s : (List<String>) (List) CommonConfig.getInstance().getScope()) {
            scopes.put(s);
        }
        result.put("scopes", scopes);
        // env is "staging" when KwaiGameConstant.isUserTest is set, otherwise "release"; it does
        // not read the EnvSpUtil setting that getGameEnv reports.
        if (KwaiGameConstant.isUserTest) {
            result.put("env", "staging");
        } else {
            result.put("env", "release");
        }
        result.put("channel", CommonConfig.getInstance().getChannel());
        result.put("marketChannel", CommonConfig.getInstance().getPublishAppMarket());
        result.put("appId", CommonConfig.getInstance().getAppId());
        result.put("channelSdkVersion", CommonConfig.getInstance().getChannelSdkVersion());
        return result.toString();
    }

    /**
     * Maps 0 to 3 onto DEBUG, INFO, WARN and ERROR; any other level, such as 7 or -1, falls back
     * to DEBUG.
     */
    private ILog.LogLevel getLogLevel(int level) {
        switch (level) {
            case 0:
                return ILog.LogLevel.DEBUG;
            case 1:
                return ILog.LogLevel.INFO;
            case 2:
                return ILog.LogLevel.WARN;
            case 3:
                return ILog.LogLevel.ERROR;
            default:
                return ILog.LogLevel.DEBUG;
        }
    }
    /**
     * Level defaults to 0, which is DEBUG, when absent; an empty or missing message is dropped
     * after a debug note.
     */
    public void log(JSONObject paramsToNative) {
        int level = paramsToNative.optInt("level", 0);
        String message = paramsToNative.optString("message");

        Flog.d(TAG, "log: ");

        if (TextUtils.isEmpty(message)) {
            Flog.d(TAG, "log: message is null!");
            return;
        }

        AllInSDKClient.printlnLog(getLogLevel(level), message);
    }

    /**
     * The fixed-level variants share one rule: an empty message is skipped, and anything else goes
     * to printlnLog at the named level.
     */
    public void logDebug(JSONObject message) {
        String messageToLog = message.optString("message");

        if (TextUtils.isEmpty(messageToLog)) {
            Flog.d(TAG, "log: message is null!");
            return;
        }

        AllInSDKClient.printlnLog(ILog.LogLevel.DEBUG, messageToLog);
    }

    public void logInfo(JSONObject message) {
        String messageToLog = message.optString("message");

        if (TextUtils.isEmpty(messageToLog)) {
            Flog.d(TAG, "log: message is null!");
            return;
        }

        AllInSDKClient.printlnLog(ILog.LogLevel.INFO, messageToLog);
    }

    public void logWarn(JSONObject message) {
        String messageToLog = message.optString("message");

        if (TextUtils.isEmpty(messageToLog)) {
            Flog.d(TAG, "log: message is null!");
            return;
        }

        AllInSDKClient.printlnLog(ILog.LogLevel.WARN, messageToLog);
    }

    public void logError(JSONObject message) {
        String messageToLog = message.optString("message");

        if (TextUtils.isEmpty(messageToLog)) {
            Flog.d(TAG, "log: message is null!");
            return;
        }

        AllInSDKClient.printlnLog(ILog.LogLevel.ERROR, messageToLog);
    }

    /**
     * An absent flagName is sent as an empty string; the outcome arrives later on the shared
     * upload listener.
     */
    public void uploadLog(JSONObject flagName) {
        String flag = flagName.optString("flagName", "");
        Flog.d(TAG, "uploadLog: " + flag);
        AllInSDKClient.uploadLog(flag, getLogUploadListener());
    }

    /**
     * Created on first use and then reused for every upload, so all uploads reply through the
     * single "uploadLog" entry in userListenerMap.
     */
    private LogReportManager.LogUploadListener logUploadListener;

    public LogReportManager.LogUploadListener getLogUploadListener() {
        if (logUploadListener == null) {
            logUploadListener = new LogReportManager.LogUploadListener() {
                @Override
                public void onResult(int code, String msg) {
                    // Every result, whatever its code, goes in the data slot with a null error,
                    // and the "uploadLog" entry is removed only when the reply JSON was built.
                    JSONObject callbackInfo = userListenerMap.get("uploadLog");
                    JSONObject response = new JSONObject();
                    try {
                        response.put("code", code);
                        response.put("msg", msg);
                        Flog.d(TAG, "onPayCallback error onError: " + msg);
                        AllinBridge.getInstance().sendAllinResponse(callbackInfo, null, response);
                        userListenerMap.remove("uploadLog");
                    } catch (JSONException e) {
                        Flog.d(TAG, "uploadLog: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            };
        }
        return logUploadListener;
    }

    /**
     * networkType 0 selects ONLINE, and every other value, such as 1 or -1, selects STAGING_TEST;
     * the choice is saved through the last tracked activity, and true is returned regardless.
     */
    public boolean switchGameEnv(JSONObject networkType) {
        int type = networkType.optInt("networkType", 0);
        Flog.d(TAG, "switchGameEnv: " + type);
        EnvSpUtil.AllInEnv env;
        if (type == 0) {
            env = EnvSpUtil.AllInEnv.ONLINE;
        } else {
            env = EnvSpUtil.AllInEnv.STAGING_TEST;
        }
        EnvSpUtil.setAllInEnv(ActivityLifeCycleManager.getInstance().getLastActivity(), env);
        return true;
    }

    public int getGameEnv(JSONObject paramsToNative) {
        // Reports the saved environment as its enum's value field, read with the application
        // context.
        int result = EnvSpUtil.getAllInEnv(GlobalData.getContext()).value;
        Flog.d(TAG, "result: " + result);
        return result;
    }

    /**
     * The property is written even when appId is empty; the return value only tells whether a
     * non-empty id was given, so "" stores "" and returns false.
     */
    public boolean setAppId(JSONObject paramsToNative) {
        String appId = paramsToNative.optString("appId", "");
        Flog.d(TAG, "setAppId: " + appId);
        GlobalData.getProperties().setProperty("kwai_app_id", appId);
        return !TextUtils.isEmpty(appId);
    }

    public String getSDKVersion(JSONObject paramsToNative) {
        String result = AllInSDKClient.getVersion();
        Flog.d(TAG, "getSDKVersion: " + result);
        return result;
    }


    public String getChannel(JSONObject paramsToNative) {
        String result = AllInSDKClient.getChannel();
        Flog.d(TAG, "getChannel: " + result);
        return result;
    }

    /**
     * Reads the market channel from GlobalData, the same source init uses for marketChannel in
     * launchData.
     */
    public String getMarketChannel(JSONObject paramsToNative) {
        String result = GlobalData.getPublishAppMarket();
        Flog.d(TAG, "marketchannel: " + result);
        return result;
    }

    public boolean isOversea(JSONObject paramsToNative) {
        boolean result = GlobalData.isOverseaEnv();
        Flog.d(TAG, "isOversea: " + result);
        return result;

    }

    /**
     * Reads the static AllInSDKClient.isMock flag as it stands at call time.
     */
    public boolean isMock(JSONObject paramsToNative) {
        Flog.d(TAG, "isMock = " + AllInSDKClient.isMock);
        return AllInSDKClient.isMock;

    }

    public String getDeviceId(JSONObject paramsToNative) {
        String result = DataUtil.getDeviceId();
        Flog.d(TAG, "getDeviceId: " + result);
        return result;
    }
}
