/*
 * Connects the SDK push service to the game. registerPush gives PushImpl one shared listener, and
 * every push event that listener gets is packed into a small JSON object. The object is sent with
 * AllinBridge.sendAllinRequest under the "Push" module, using the event name as the method. The
 * listener is created lazily on first registration and reused after that, so repeated registerPush
 * calls pass the same object. The latest token is also kept in the static pushToken field, and the
 * remaining methods show a local notification or check and open notification settings through
 * NotificationUtil.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import android.content.Intent;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.push.AllInPushListener;
import com.kwai.common.push.PushImpl;
import com.kwai.common.utils.NotificationUtil;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class PushBridge extends BaseBridge {
    private static final String TAG = "PushBridge";
    private static PushBridge INSTANCE = new PushBridge();
    /**
     * Holds "" until onTokenAvailable first fires, and is written nowhere else in this class.
     */
    public static String pushToken = "";

    public static PushBridge getInstance() {
        return INSTANCE;
    }


    /**
     * Stays null until getPushListener first runs. It is then reused for the life of the
     * singleton, and unRegisterPush does not clear it.
     */
    private AllInPushListener pushListener = null;

    private PushBridge() {
    }

    /**
     * Check-then-create, so only the first call builds the anonymous listener and later calls
     * return the cached one.
     */
    private AllInPushListener getPushListener() {
        if (pushListener == null) {
            // Every callback follows the same pattern: log, build {pushName, content or token or
            // result}, forward. A JSONException is only printed, and the possibly partial payload
            // is still sent.
            pushListener = new AllInPushListener() {
                @Override
                public void onReceivePassThroughMessage(String pushName, String content) {
                    Flog.d(TAG, "onReceivePassThroughMessage:" + pushName + "\t" + content);
                    JSONObject data = new JSONObject();
                    try {
                        data.put("pushName", pushName);
                        data.put("content", content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AllinBridge.getInstance().sendAllinRequest("Push", "onReceivePassThroughMessage", data);
                }

                @Override
                public void onNotificationMessageArrived(String pushName, String content) {
                    Flog.d(TAG, "onNotificationMessageArrived:" + pushName + "\t" + content);
                    JSONObject data = new JSONObject();
                    try {
                        data.put("pushName", pushName);
                        data.put("content", content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AllinBridge.getInstance().sendAllinRequest("Push", "onNotificationMessageArrived", data);
                }

                @Override
                public void onNotificationMessageClicked(String pushName, String content) {
                    Flog.d(TAG, "onNotificationMessageClicked:" + pushName + "\t" + content);
                    JSONObject data = new JSONObject();
                    try {
                        data.put("pushName", pushName);
                        data.put("content", content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AllinBridge.getInstance().sendAllinRequest("Push", "onNotificationMessageClicked", data);
                }

                @Override
                public void onTokenAvailable(String pushName, String token) {
                    Flog.d(TAG, "onTokenAvailable:" + pushName);
                    pushToken = token;
                    JSONObject data = new JSONObject();
                    try {
                        data.put("pushName", pushName);
                        data.put("token", token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AllinBridge.getInstance().sendAllinRequest("Push", "onTokenAvailable", data);
                }

                @Override
                public void onRegisterResult(String pushName, boolean isSuccess, long errorCode) {
                    Flog.d(TAG, "onRegisterResult:" + pushName + "\t" + errorCode);
                    JSONObject data = new JSONObject();
                    try {
                        data.put("pushName", pushName);
                        data.put("isSuccess", isSuccess);
                        data.put("errorCode", errorCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AllinBridge.getInstance().sendAllinRequest("Push", "onRegisterResult", data);
                }

                @Override
                public void onUnRegisterResult(String pushName, boolean isSuccess, long errorCode) {
                    Flog.d(TAG, "onUnRegisterResult:" + pushName + "\t" + errorCode);
                    JSONObject data = new JSONObject();
                    try {
                        data.put("pushName", pushName);
                        data.put("isSuccess", isSuccess);
                        data.put("errorCode", errorCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AllinBridge.getInstance().sendAllinRequest("Push", "onUnRegisterResult", data);
                }

                @Override
                public void onSubscribeResult(String pushName, boolean isSuccess, long errorCode) {
                    Flog.d(TAG, "onSubscribeResult:" + pushName + "\t" + errorCode);
                    JSONObject data = new JSONObject();
                    try {
                        data.put("pushName", pushName);
                        data.put("isSuccess", isSuccess);
                        data.put("errorCode", errorCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AllinBridge.getInstance().sendAllinRequest("Push", "onSubscribeResult", data);
                }

                @Override
                public void onUnSubscribeResult(String pushName, boolean isSuccess, long errorCode) {
                    Flog.d(TAG, "onUnSubscribeResult:" + pushName + "\t" + errorCode);
                    JSONObject data = new JSONObject();
                    try {
                        data.put("pushName", pushName);
                        data.put("isSuccess", isSuccess);
                        data.put("errorCode", errorCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AllinBridge.getInstance().sendAllinRequest("Push", "onUnSubscribeResult", data);
                }
            };
        }
        return pushListener;
    }

    /**
     * Request data is unused; this is the only path that hands the listener to PushImpl.
     */
    public void registerPush(JSONObject data) {
        Flog.d(getTag(), "registerPush");
        PushImpl.registerPush(getPushListener());
    }

    /**
     * Leaves pushToken and the cached listener as they are, so a later registerPush reuses the
     * same listener.
     */
    public void unRegisterPush(JSONObject data) {
        Flog.d(TAG, "unRegisterPush");
        PushImpl.unRegisterPush();
    }

    public void showNotify(JSONObject data) {
        Flog.d(TAG, "showNotify");
        // A missing title or content becomes "", and an empty Intent is passed with them.
        NotificationUtil.showNotify(data.optString("title", ""), data.optString("content", ""), new Intent());
    }

    /**
     * Reads from the global context and returns the flag straight to the caller.
     */
    public boolean isNotificationEnable(JSONObject data) {
        Flog.d(TAG, "isNotificationEnable");
        return NotificationUtil.isNotificationEnable(GlobalData.getContext());
    }

    public void openNotification(JSONObject data) {
        Flog.d(TAG, "openNotification");
        NotificationUtil.openNotification(GlobalData.getContext());
    }
}
