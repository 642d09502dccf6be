/*
 * Runs a single push of the game to a live room through one LivePusher held by the singleton.
 * startLive first checks the activity and that no push is on. It then sizes the stream, registers
 * lifecycle callbacks on the activity's application and starts the pusher. The listener hears
 * start, room messages, end and statistics events. pusher, liveActivity and lifecycle are shared
 * state: they are set together in startLive and cleared together, either by stop when the watched
 * activity is destroyed or by the pusher's own onStopped.
 */
package com.kwai.opensdk.gamelive;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.kwai.common.internal.log.Flog;
import com.kwai.gzone.live.opensdk.LivePusher;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.gamelive.data.QLiveDataBundle;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's live, one at a time, pushed from the game's activity by the logged-in game user: at
 * 1280x720 (HD) or 960x540, turned to the game's orientation. It pauses while the activity is in
 * the background and ends when the activity is destroyed.
 */
public class GameLive {
    private static final String TAG = "GameLive";
    public static final String ERROR_NO_ACTIVITY = "1";
    public static final String ERROR_ALREADY_LIVE = "2";
    public static final String REASON_ACTIVITY_DESTROYED = "activity destroyed";

    private static final GameLive INSTANCE = new GameLive();

    /**
     * Set in startLive before the pusher starts and cleared when it stops; non-null means a live
     * is on, and startLive refuses to start another while it is.
     */
    private LivePusher pusher;
    /**
     * The activity whose pause, resume and destruction drive the live, and the callbacks
     * registered on its application; both are released together with pusher.
     */
    private Activity liveActivity;
    private Application.ActivityLifecycleCallbacks lifecycle;

    private GameLive() {
    }

    public static GameLive getInstance() {
        return INSTANCE;
    }

    /**
     * The listener must be non-null. Refusals are reported synchronously through onLiveStartFail,
     * and success arrives later through onLiveStartSuccess.
     */
    public synchronized void startLive(Activity activity, File cover, final String title, boolean landscape, boolean hd, final GameLiveListener listener) {
        if (activity == null || activity.isFinishing()) {
            listener.onLiveStartFail(ERROR_NO_ACTIVITY, "no activity to go live from");
            return;
        }
        if (pusher != null) {
            listener.onLiveStartFail(ERROR_ALREADY_LIVE, "a live is already on");
            return;
        }
        // Example: hd true with landscape false gives 720x1280; hd false with landscape true gives
        // 960x540.
        int longSide = hd ? 1280 : 960;
        int shortSide = hd ? 720 : 540;
        final int width = landscape ? longSide : shortSide;
        final int height = landscape ? shortSide : longSide;
        // The game id serves as the anchor id, both in the start call and in the statistics
        // events.
        final String anchorId = AllInSDKClient.getGameId();
        final LivePusher livePusher = new LivePusher();
        // Claimed before start, so a second startLive made during start-up is refused with
        // ERROR_ALREADY_LIVE.
        pusher = livePusher;
        // Must run after pusher is set, because the callbacks it registers call pusher.
        watch(activity);
        Flog.d(TAG, "startLive " + title + " " + width + "x" + height);
        pusher.start(anchorId, title, cover, width, height, hd ? 2000 : 1200, new LivePusher.Listener() {
            // Remembered from onStarted so the end event carries the same id; it stays null if the
            // live stops before it started.
            private String liveStreamId;

            @Override
            public void onStarted(String id) {
                liveStreamId = id;
                listener.onLiveStartSuccess();
                listener.onStatisticsEvent("live_start", state(liveStreamId, anchorId, title, width + "x" + height));
            }

            @Override
            public void onMessage(com.kwai.gzone.live.opensdk.model.message.QLiveDataBundle dataBundle) {
                listener.onReciveLiveMsg(new QLiveDataBundle(dataBundle));
            }

            @Override
            public void onStopped(String reason) {
                synchronized (GameLive.this) {
                    // Only the pusher this callback belongs to may clear the shared state. If stop
                    // already cleared it, or a newer live has taken its place, nothing is
                    // unregistered a second time.
                    if (pusher == livePusher) {
                        pusher = null;
                        liveActivity.getApplication().unregisterActivityLifecycleCallbacks(lifecycle);
                        liveActivity = null;
                    }
                }
                // Runs outside the lock, so listener code does not hold up other callers of
                // GameLive.
                listener.onLiveEnd(reason);
                listener.onStatisticsEvent("live_end", state(liveStreamId, anchorId, title, reason));
            }
        });
    }

    /**
     * Builds the JSON string passed to onStatisticsEvent. JSONObject.put with a null value drops
     * the key, so a live that never started sends no liveStreamId.
     */
    private static String state(String liveStreamId, String anchorId, String title, String detail) {
        JSONObject state = new JSONObject();
        try {
            state.put("liveStreamId", liveStreamId);
            state.put("anchorId", anchorId);
            state.put("title", title);
            state.put("detail", detail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return state.toString();
    }

    /**
     * Clearing pusher before stopping it means the onStopped that follows finds a different pusher
     * and leaves the state alone.
     */
    private synchronized void stop(String reason) {
        if (pusher == null) {
            return;
        }
        LivePusher stopping = pusher;
        pusher = null;
        stopping.stop(reason);
        liveActivity.getApplication().unregisterActivityLifecycleCallbacks(lifecycle);
        liveActivity = null;
    }

    private void watch(Activity activity) {
        liveActivity = activity;
        lifecycle = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                // These callbacks fire for every activity of the application; only the live's own
                // activity counts.
                if (a == liveActivity) {
                    pusher.resume();
                }
            }

            @Override
            public void onActivityPaused(Activity a) {
                if (a == liveActivity) {
                    pusher.pause();
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == liveActivity) {
                    stop(REASON_ACTIVITY_DESTROYED);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycle);
    }
}
