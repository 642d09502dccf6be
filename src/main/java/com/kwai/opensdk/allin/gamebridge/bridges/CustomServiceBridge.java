/*
 * Connects the game to the customer-service and feedback features of AllInFeedBackClient. The
 * support checks return the client's flags, and the service page and feedback entry open on an
 * activity taken from global state. register passes user fields to the client as a string map. An
 * unread-message listener is installed at most once and relays each count to the game as a
 * "CustomService" request.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.FeaturesListType;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.opensdk.kwaigame.client.feedback.AllInFeedBackClient;
import com.kwai.opensdk.kwaigame.client.listener.IServiceMessageCountListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomServiceBridge extends BaseBridge {
    private final String TAG = CustomServiceBridge.class.getSimpleName();

    private CustomServiceBridge() {

    }

    private static CustomServiceBridge INSTANCE = new CustomServiceBridge();

    public static CustomServiceBridge getInstance() {
        return INSTANCE;
    }

    /**
     * 查询是否支持游戏内玩家客服门户
     *
     * @param j
     * @return 是否支持
     */
    public boolean isSupportCustomServicePage(JSONObject j) {
        Flog.d(TAG, "isSupportCustomServicePage");
        return AllInFeedBackClient.isSupportCustomServicePage();
    }

    /**
     * 进入玩家客服门户
     *
     * @param jsonObject
     */
    public void showCustomServicePage(JSONObject jsonObject) {
        Flog.d(TAG, "isSupportCustomServicePage");
        // Opens only when a main activity is recorded; otherwise it just logs and does nothing.
        if (GlobalData.getMainActivity() != null) {
            AllInFeedBackClient.showCustomServicePage(GlobalData.getMainActivity());
        } else {
            Flog.d(TAG, "isSupportCustomServicePage activity error!");
        }
    }

    private IServiceMessageCountListener mMessageCountListener;

    public void setUnreadMessageListener(JSONObject jsonObject) {
        // Only the first call creates and registers the listener; later calls change nothing.
        if (mMessageCountListener == null) {
            mMessageCountListener = new IServiceMessageCountListener() {
                @Override
                public void onMessageCountArrived(int i) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("unreadCount", i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Each count is sent as {"unreadCount": n}.
                    AllinBridge.getInstance().sendAllinRequest("CustomService", "onUnreadMessageCallback", jsonObject);

                }
            };
            AllInFeedBackClient.setServiceMessageCountListener(mMessageCountListener);
        }
    }

    /**
     * 将 exParams 中的用户信息交付 SDK
     *
     * @param jsonObject
     */
    public void register(JSONObject jsonObject) {
        Flog.d(TAG, "register");
        Map<String, String> exParams = new HashMap<String, String>();
        try {
            if (jsonObject != null && jsonObject.length() > 0) {
                // getJSONObject throws when exParams is absent or not an object. The catch below
                // then logs, and register still runs with whatever entries were copied before the
                // failure, possibly none.
                JSONObject subParams = jsonObject.getJSONObject("exParams");
                if (subParams != null && subParams.length() > 0) {
                    Iterator iterator = subParams.keys();
                    while (iterator.hasNext()) {
                        String next = (String) iterator.next();
                        exParams.put(next, subParams.getString(next));
                    }
                }
            }
        } catch (Exception e) {
            Flog.d(TAG, "register data error!");
        }

        // Runs even after a parse error, so the client receives a map in every case, possibly
        // empty.
        AllInFeedBackClient.register(exParams);
    }

    public boolean isSupportCustomFeedbackPage(JSONObject jsonObject) {
        return AllInFeedBackClient.isFeedBackEnable();
    }

    /**
     * 玩家在游戏过程中可以通过此入口提交问题反馈。
     *
     * @param jsonObject 可选项
     *                   cookies 各种游戏内cookies
     * @return 处理结果
     */
    public boolean showUserFeedback(JSONObject jsonObject) {
        Flog.d(TAG, "showUserFeedback");

        HashMap<String, String> userInfo = new HashMap<String, String>();
        // Every call registers the feedback feature with a fixed GAME_USER_ID of "0" before the
        // page is shown.
        userInfo.put("GAME_USER_ID", "0");
        AllInSDKClient.registerFeatures(FeaturesListType.FEED_BACK, userInfo);

        HashMap<String, String> cookies = new HashMap<String, String>();
        // A null argument is replaced so the cookie lookup below can run without a null check.
        jsonObject = jsonObject == null ? new JSONObject() : jsonObject;
        try {
            JSONObject arg = jsonObject.optJSONObject("cookies");
            if (arg != null) {
                Iterator iterator = arg.keys();
                while (iterator.hasNext()) {
                    String next = (String) iterator.next();
                    // Cookie values of any JSON type are stored in their toString form.
                    cookies.put(next, arg.opt(next).toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The page opens on the last activity recorded by the lifecycle manager, and the client's
        // result becomes the bridge result.
        return AllInFeedBackClient.showUserFeedback(ActivityLifeCycleManager.getInstance().getLastActivity(), cookies);
    }
}
