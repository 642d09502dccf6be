/*
 * Bridges social features between the game and the SDK: scopes, game ID mapping, profile viewing,
 * saving media, and sharing files or messages. The constructor runs once, when the eager singleton
 * is created, and registers a share listener. From then on every share result is forwarded as the
 * "Relation" event onShareCallback, whether or not the game asked for it. Most other methods read
 * fields from the request and call AllInSDKClient with the most recent activity from
 * ActivityLifeCycleManager. transformGameIds is the one asynchronous call, and it answers its own
 * request.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import android.text.TextUtils;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.plugins.IKwaiShareCallback;
import com.kwai.opensdk.allin.KwaiSocialAPI;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelationBridge extends BaseBridge {
    private static final String TAG = "RelationBridge";
    private static RelationBridge INSTANCE = new RelationBridge();

    public static RelationBridge getInstance() {
        return INSTANCE;
    }

    /**
     * Running this in the constructor ties the share listener to the class load, so it is added
     * exactly once.
     */
    private RelationBridge() {
        AllInSDKClient.addKwaiShareListener(new IKwaiShareCallback() {
            @Override
            public void onShareResponse(int errorCode, String errorMsg) {
                Flog.d(TAG, " onShareResponse errorCode = " + errorCode + " errorMsg = " + errorMsg);
                JSONObject data = new JSONObject();
                try {
                    data.put("code", errorCode);
                    data.put("msg", errorMsg);
                    AllinBridge.getInstance().sendAllinRequest("Relation", "onShareCallback", data);
                } catch (JSONException e) {
                    Flog.d(TAG, "RelationBridge onShareResponse data error!");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * When "scopes" is absent, the stored scope is left unchanged. If an element fails to read,
     * the loop stops, and the scopes collected so far are still set.
     */
    public void setScope(JSONObject data) {
        Flog.d(TAG, "setScope");
        JSONArray jsonArray = data.optJSONArray("scopes");
        if (jsonArray != null) {
            List<String> scopeList = new ArrayList<>();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    scopeList.add(jsonArray.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            CommonConfig.getInstance().setScope(scopeList);
        }
    }

    /**
     * Joins the IDs with commas, so ["a","b","c"] becomes "a,b,c". A missing array still calls the
     * API, with "".
     */
    public void transformGameIds(JSONObject data,final JSONObject requestJSON) {
        Flog.d(TAG, "transformGameIds:" + data.toString());
        StringBuilder builder = new StringBuilder();

        JSONArray jsonArray = data.optJSONArray("gameIds");
        if(jsonArray != null){
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    builder.append(jsonArray.getString(i));
                    // The last index gets no comma, so the string has no trailing separator.
                    if(i != jsonArray.length() -1){
                        builder.append(",");
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // Copies every entry of the response map into the "openIdMps" object and returns it as the
        // response to this request.
        KwaiSocialAPI.transformGameIds(builder.toString(), new KwaiSocialAPI.CallBack() {
            @Override
            public void onResult(Map<String, String> response) {
                JSONObject innerJS = new JSONObject();
                try {
                    JSONObject mpsJS = new JSONObject();

                    Set<String> keySet = response.keySet();

                    for(String key : keySet){
                        mpsJS.put(key,response.get(key));
                        Flog.d(TAG, "openIdMps key:" + key + " value:" + response.get(key));
                    }

                    innerJS.put("openIdMps", mpsJS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AllinBridge.getInstance().sendAllinResponse(requestJSON, null, innerJS);
            }
        });
    }

    /**
     * An absent target id is passed as "".
     */
    public void showProfile(JSONObject data) {
        Flog.d(TAG, "showProfile: " + data);
        String targetOpenId = data.optString("targetOpenId", "");

        AllInSDKClient.showProfile(ActivityLifeCycleManager.getInstance().getLastActivity(), targetOpenId);
    }

    /**
     * saveVideo and saveImage share one path; the media type is not distinguished here.
     */
    public boolean saveVideo(JSONObject data) {
        return save(data);
    }

    public boolean saveImage(JSONObject data) {
        return save(data);
    }

    /**
     * An absent path becomes new File(""). Any exception makes the method return false instead of
     * throwing to the bridge.
     */
    private boolean save(JSONObject data) {
        try {
            Flog.d(TAG, "save: " + data.toString());
            String filePath = data.optString("filePath", "");

            File saveFile = new File(filePath);
            return AllInSDKClient.save(ActivityLifeCycleManager.getInstance().getLastActivity(), saveFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Missing fields default to "", and exceptions are only printed. The share outcome arrives
     * later through the constructor's listener.
     */
    public void share(JSONObject data) {
        try {
            Flog.d(TAG, "share: " + data.toString());
            String filePath = data.optString("filePath", "");
            String exParams = data.optString("exParams", "");
            String tag = data.optString("tag", "");

            File toShareFile = new File(filePath);
            AllInSDKClient.share(ActivityLifeCycleManager.getInstance().getLastActivity(), toShareFile, exParams, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareMessage(JSONObject data) {
        Flog.d(TAG, "shareMessage: " + data.toString());

        String openId = data.optString("openId", "");//用户openId

        String targetOpenId = data.optString("targetOpenId", "");//好友openId

        // Treats an empty value or the literal text "null", in any case, as no target, so "" is
        // passed on.
        if (TextUtils.isEmpty(targetOpenId) || "null".equalsIgnoreCase(targetOpenId)) {
            targetOpenId = "";
        }

        String url = data.optString("url", "");//消息链接

        String title = data.optString("title", "");//消息标题

        String description = data.optString("description", "");//消息描述

        String image = data.optString("image", "");//消息图片

        AllInSDKClient.shareMessage(ActivityLifeCycleManager.getInstance().getLastActivity(),
                openId, targetOpenId, url, title, description, image);

    }
}
