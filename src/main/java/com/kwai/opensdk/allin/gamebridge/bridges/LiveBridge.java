/*
 * Starts a game live broadcast from a JSON request and relays the broadcast's events back to the
 * caller. startLive reads the cover path, title and HD/landscape flags, takes the most recently
 * tracked Activity, and hands them to GameLive together with an anonymous listener. That listener
 * turns each start, failure, audience-data, end, tip-dialog and statistics callback into a
 * JSONObject and sends it through AllinBridge under the "Live" module, using the callback's name
 * as the method. The listener's surface, buffer, location and view getters all return null, so the
 * bridge supplies no render source of its own.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.opensdk.gamelive.GameLive;
import com.kwai.opensdk.gamelive.GameLiveListener;
import com.kwai.opensdk.gamelive.data.BufferData;
import com.kwai.opensdk.gamelive.data.Location;
import com.kwai.opensdk.gamelive.data.QLiveDataBundle;
import com.kwai.opensdk.gamelive.data.SurfaceViewAndRanderHandler;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveBridge extends BaseBridge {
    private static final String TAG = LiveBridge.class.getSimpleName();

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static LiveBridge INSTANCE = new LiveBridge();


    public static LiveBridge getInstance() {
        return INSTANCE;
    }

    /**
     * requestJSON must be non-null because its opt lookups are called directly. Missing keys fall
     * back to "" for coverPath and title and to false for both flags; with no coverPath GameLive
     * receives new File(""), an empty relative path.
     */
    public void startLive(JSONObject requestJSON) {
        Flog.d(TAG, "startLive");
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        String coverPath = requestJSON.optString("coverPath", "");
        String title = requestJSON.optString("title", "");
        boolean isHD = requestJSON.optBoolean("isHD", false);
        boolean isLandSpace = requestJSON.optBoolean("isLandscape", false);
        // The landscape flag is passed before the HD flag, the reverse of the order in which they
        // are read above.
        GameLive.getInstance().startLive(activity, new File(coverPath), title, isLandSpace, isHD, new GameLiveListener() {
            @Override
            public GLSurfaceView getGLSurfaceView() {
                return null;
            }

            @Override
            public BufferData getFrameBufferData() {
                return null;
            }

            @Override
            public Location getLocation() {
                return null;
            }

            @Override
            public void onLiveStartSuccess() {
                // Success carries no data, so an empty JSONObject is sent rather than null.
                AllinBridge.getInstance().sendAllinRequest("Live", "onLiveStartSuccess", new JSONObject());
            }

            @Override
            public void onLiveStartFail(String errorCode, String errorMsg) {
                JSONObject jsonObject = new JSONObject();
                // If a put fails, the exception is only printed and the event is still sent,
                // possibly with fewer fields.
                try {
                    jsonObject.put("errorCode", errorCode);
                    jsonObject.put("errorMsg", errorMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AllinBridge.getInstance().sendAllinRequest("Live", "onLiveStartFail", jsonObject);
            }

            @Override
            public boolean onReciveLiveMsg(QLiveDataBundle dataBundle) {
                JSONObject jsonObject = new JSONObject();
                // Catches Exception rather than JSONException, so a failing getter, or a null
                // dataBundle, is also caught. The partly filled or empty object is still
                // forwarded, and the method returns false in every case.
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
                AllinBridge.getInstance().sendAllinRequest("Live", "onReciveLiveMsg", jsonObject);
                return false;
            }

            @Override
            public View getViewRootWithoutSurfaceView() {
                return null;
            }

            @Override
            public void onLiveEnd(String stopReason) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The end reason goes under the key "stopReas", and the receiving side has to
                    // read it from that key.
                    jsonObject.put("stopReas", stopReason);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AllinBridge.getInstance().sendAllinRequest("Live", "onLiveEnd", jsonObject);
            }

            @Override
            public void showTipDialog(String title, String msg) {

                // No dialog is shown here. Title and message are only forwarded, so the receiving
                // side decides whether to display them.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("title", title);
                    jsonObject.put("msg", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AllinBridge.getInstance().sendAllinRequest("Live", "showTipDialog", jsonObject);
            }

            @Override
            public SurfaceViewAndRanderHandler getSurfaceViewAndRanderHandler() {
                return null;
            }

            @Override
            public void onStatisticsEvent(String eventKey, String eventValue) {
                // The event is forwarded as a pair of "key" and "value" fields, one event per
                // call.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("key", eventKey);
                    jsonObject.put("value", eventValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AllinBridge.getInstance().sendAllinRequest("Live", "onStatisticsEvent", jsonObject);
            }
        });
    }
}
