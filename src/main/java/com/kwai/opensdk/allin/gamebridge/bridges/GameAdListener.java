/*
 * Relays ad lifecycle callbacks to the game side. Each override logs the event, packs its
 * arguments into a JSON object and sends it through AllinBridge as a request on the "Ad" module,
 * named after the callback. Every event carries channel, plus slotId where the callback has one,
 * plus code and msg for reward, completion and load. The send sits inside the try after every put,
 * so a JSONException while building the payload only logs and sends nothing.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADSceneListener;
import com.kwai.common.internal.log.Flog;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields besides the TAG constant, so each callback depends only on its own arguments.
 */
class GameAdListener extends OnADSceneListener {
    public static final String TAG = "GameAdListener";

    public GameAdListener() {
    }

    /**
     * Logs one label for code 0 and another for all other codes; the payload keeps the raw integer
     * code.
     */
    @Override
    public void onAdReward(String channel, String slotId, int code, String msg) {
        Flog.d(TAG, "=>onAdReward:" + channel + "  code:" + (code == 0 ? "成功" : "无效") + " msg:" + msg);
        JSONObject data = new JSONObject();
        try {
            data.put("channel", channel);
            data.put("slotId", slotId);
            data.put("code", code);
            data.put("msg", msg);
            AllinBridge.getInstance().sendAllinRequest("Ad", "onAdReward", data);
        } catch (JSONException e) {
            Flog.d(TAG, "onAdReward data error!");
            e.printStackTrace();
        }
    }

    /**
     * Completion has no slotId, so its payload holds only channel, code and msg.
     */
    @Override
    public void onAdCompletion(String channel, int code, String msg) {
        Flog.d(TAG, "=>onAdCompletion:" + channel + "  code:" + (code == 0 ? "成功" : "失败") + " msg:" + msg);
        JSONObject data = new JSONObject();
        try {
            data.put("channel", channel);
            data.put("code", code);
            data.put("msg", msg);
            AllinBridge.getInstance().sendAllinRequest("Ad", "onAdCompletion", data);
        } catch (JSONException e) {
            Flog.d(TAG, "onAdCompletion data error!");
            e.printStackTrace();
        }
    }

    /**
     * The ADHandler argument is neither logged nor forwarded; only the four plain values reach the
     * game.
     */
    @Override
    public void onAdLoad(String channel, String slotId, int code, String msg, ADHandler adHandler) {
        Flog.d(TAG, "=>onAdLoad:" + channel + " slotId:" + slotId + "  code:" + code + " msg:" + msg);
        JSONObject data = new JSONObject();
        try {
            data.put("channel", channel);
            data.put("slotId", slotId);
            data.put("code", code);
            data.put("msg", msg);
            AllinBridge.getInstance().sendAllinRequest("Ad", "onAdLoad", data);
        } catch (JSONException e) {
            Flog.d(TAG, "onAdLoad data error!");
            e.printStackTrace();
        }
    }

    /**
     * Show, click and close send only channel and slotId, each under its own event name.
     */
    @Override
    public void onAdShow(String channel, String slotId) {
        Flog.d(TAG, "show channel:" + channel + " slotId:" + slotId);
        JSONObject data = new JSONObject();
        try {
            data.put("channel", channel);
            data.put("slotId", slotId);
            AllinBridge.getInstance().sendAllinRequest("Ad", "onAdShow", data);
        } catch (JSONException e) {
            Flog.d(TAG, "onAdShow data error!");
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClick(String channel, String slotId) {
        Flog.d(TAG, "click channel:" + channel + " slotId:" + slotId);
        JSONObject data = new JSONObject();
        try {
            data.put("channel", channel);
            data.put("slotId", slotId);
            AllinBridge.getInstance().sendAllinRequest("Ad", "onAdClick", data);
        } catch (JSONException e) {
            Flog.d(TAG, "onAdClick data error!");
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClose(String channel, String slotId) {
        Flog.d(TAG, "click channel:" + channel + " slotId:" + slotId);
        JSONObject data = new JSONObject();
        try {
            data.put("channel", channel);
            data.put("slotId", slotId);
            AllinBridge.getInstance().sendAllinRequest("Ad", "onAdClose", data);
        } catch (JSONException e) {
            Flog.d(TAG, "onAdClose data error!");
            e.printStackTrace();
        }
    }
}
