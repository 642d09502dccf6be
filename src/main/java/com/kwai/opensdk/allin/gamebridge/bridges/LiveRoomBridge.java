/*
 * Enters a viewer into an existing live room and relays the room's events back to the caller as
 * "LiveRoom" requests. enter reads userId and liveStreamId, defaulting each to "". It passes them,
 * with the last tracked Activity, to LiveRoomApi.enter together with an anonymous listener. Each
 * listener callback builds a JSONObject, sometimes empty, and sends it through AllinBridge using
 * the callback's name as the method. Several callbacks drop some of their arguments, so the
 * receiver gets only the fields put here.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import android.app.Activity;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.gzone.live.opensdk.interfaces.ILivePlaySDK;
import com.kwai.gzone.live.opensdk.interfaces.RoomHandler;
import com.kwai.gzone.live.opensdk.model.message.QLiveDataBundle;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.sdk.liveroom.LiveRoomApi;
import com.kwai.sdk.liveroom.LiveRoomHandler;
import com.kwai.sdk.liveroom.LiveRoomListener;
import com.kwai.sdk.liveroom.model.Gift;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveRoomBridge extends BaseBridge {
    private static final String TAG = LiveRoomBridge.class.getSimpleName();

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static LiveRoomBridge INSTANCE = new LiveRoomBridge();

    public static LiveRoomBridge getInstance() {
        return INSTANCE;
    }

    /**
     * requestJSON must be non-null. An absent userId or liveStreamId is sent to LiveRoomApi as an
     * empty string rather than being rejected here.
     */
    public void enter(JSONObject requestJSON) {
        Flog.d(TAG, "enter");
        String userId = requestJSON.optString("userId", "");
        String liveStreamId = requestJSON.optString("liveStreamId", "");
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        LiveRoomApi.getInstance().enter(activity, userId, liveStreamId, new LiveRoomListener() {
            @Override
            public void onEnterRoomStart(String anchorId) {
                JSONObject jsonObject = new JSONObject();
                // If put fails, the exception is only printed and the event still goes out,
                // possibly without anchorId.
                try {
                    jsonObject.put("anchorId", anchorId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AllinBridge.getInstance().sendAllinRequest("LiveRoom", "onEnterRoomStart", jsonObject);
            }

            @Override
            public void onEnterRoomError(String anchorId, String errorCode, String errorMsg) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("anchorId", anchorId);
                    jsonObject.put("errorCode", errorCode);
                    jsonObject.put("errorMsg", errorMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AllinBridge.getInstance().sendAllinRequest("LiveRoom", "onEnterRoomError", jsonObject);
            }

            @Override
            public void onEnterRoomSuccess(String anchorId, LiveRoomHandler liveRoomHandler) {
                // Only the anchor id is forwarded. The LiveRoomHandler is not kept, so this bridge
                // offers no later control of the entered room.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("anchorId", anchorId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AllinBridge.getInstance().sendAllinRequest("LiveRoom", "onEnterRoomSuccess", jsonObject);
            }

            @Override
            public void onLiveEnd(RoomHandler.LiveRoomEndInfo endInfo) {
                // endInfo is not read. The receiver gets an empty object and learns only that the
                // live ended.
                JSONObject jsonObject = new JSONObject();
                AllinBridge.getInstance().sendAllinRequest("LiveRoom", "onLiveEnd", jsonObject);
            }

            @Override
            public void onReceiveMessage(QLiveDataBundle dataBundle) {
                JSONObject jsonObject = new JSONObject();
                // Catches Exception, not only JSONException, so a failing getter or a null
                // dataBundle leaves a partly filled or empty object that is still sent.
                try {
                    jsonObject.put("displayLikeCount", dataBundle.getDisplayLikeCount());
                    jsonObject.put("displayWatchingCount", dataBundle.getDisplayWatchingCount());
                    jsonObject.put("likeCount", dataBundle.getLikeCount());
                    jsonObject.put("pendingLikeCount", dataBundle.getPendingLikeCount());
                    jsonObject.put("pushInterval", dataBundle.getPushInterval());
                    jsonObject.put("watchingCount", dataBundle.getWatchingCount());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AllinBridge.getInstance().sendAllinRequest("LiveRoom", "onReceiveMessage", jsonObject);
            }

            @Override
            public void onRoomInfoUpdate(RoomHandler.LiveRoomInfo roomInfo) {
                JSONObject jsonObject = new JSONObject();
                // The room's watch count is sent as "watchCount", next to likeCount and
                // liveStreamId.
                try {
                    jsonObject.put("likeCount", roomInfo.getLikeCount());
                    jsonObject.put("liveStreamId", roomInfo.getLiveStreamId());
                    jsonObject.put("watchCount", roomInfo.getWatchCount());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AllinBridge.getInstance().sendAllinRequest("LiveRoom", "onRoomInfoUpdate", jsonObject);
            }

            @Override
            public void onShareClick() {
                JSONObject jsonObject = new JSONObject();
                AllinBridge.getInstance().sendAllinRequest("LiveRoom", "onShareClick", jsonObject);
            }

            @Override
            public void onSendGift(Gift gift, int i) {
                // Only the count i is sent. The Gift object is not serialized, so the receiver
                // cannot tell which gift was sent.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("count", i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AllinBridge.getInstance().sendAllinRequest("LiveRoom", "onSendGift", jsonObject);
            }

            @Override
            public void onAudienceCountChanged(long watchCount) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("watchCount", watchCount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AllinBridge.getInstance().sendAllinRequest("LiveRoom", "onAudienceCountChanged", jsonObject);
            }

            @Override
            public void onLikeCountChanged(long likeCount, String likeFrom) {
                // likeFrom is stored under the key "onLikeCountChanged", the same string as the
                // method name. The receiver has to read it from that key, not from a "likeFrom"
                // field.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("likeCount", likeCount);
                    jsonObject.put("onLikeCountChanged", likeFrom);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AllinBridge.getInstance().sendAllinRequest("LiveRoom", "onLikeCountChanged", jsonObject);
            }

            @Override
            public void onAuthorPause(ILivePlaySDK.AuthorPauseReason pauseReason, long currentTimeStamp) {
                // The pause reason and timestamp are dropped, and only the fact of the pause is
                // signalled with an empty object.
                JSONObject jsonObject = new JSONObject();
                AllinBridge.getInstance().sendAllinRequest("LiveRoom", "onAuthorPause", jsonObject);
            }

            @Override
            public void onAuthorResume() {
                // Resume carries no arguments, so an empty object is sent.
                JSONObject jsonObject = new JSONObject();
                AllinBridge.getInstance().sendAllinRequest("LiveRoom", "onAuthorResume", jsonObject);
            }
        });
    }
}
