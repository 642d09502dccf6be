/*
 * A process-wide singleton that enters live rooms through the live SDK's play SDK and keeps at
 * most one LiveRoomHandler as current. enter exits the previous room and asks the SDK to enter. On
 * success it stores the new handler and registers application-wide activity callbacks for the
 * entering activity, and leave and unwatch undo both. current, roomActivity and lifecycle are
 * guarded by the instance lock, which enter, leave and the SDK callbacks take, while room events
 * reach the caller's LiveRoomListener outside that lock.
 */
package com.kwai.sdk.liveroom;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.kwai.common.internal.log.Flog;
import com.kwai.gzone.live.opensdk.LiveSdk;
import com.kwai.gzone.live.opensdk.interfaces.ILivePlaySDK;
import com.kwai.gzone.live.opensdk.interfaces.RoomHandler;
import com.kwai.gzone.live.opensdk.model.message.QLiveDataBundle;

/**
 * Puts the player into an anchor's live room, one room at a time: entering another room leaves the
 * one the player is in, and the room is left when the activity it was entered from is destroyed.
 */
public class LiveRoomApi {
    private static final String TAG = "LiveRoomApi";
    /**
     * Error code passed to onEnterRoomError when the activity is null or finishing; the SDK is
     * then never asked to enter.
     */
    public static final String ERROR_NO_ACTIVITY = "1";

    private static final LiveRoomApi INSTANCE = new LiveRoomApi();

    private LiveRoomHandler current;
    private Activity roomActivity;
    private Application.ActivityLifecycleCallbacks lifecycle;

    private LiveRoomApi() {
    }

    public static LiveRoomApi getInstance() {
        return INSTANCE;
    }

    public synchronized void enter(final Activity activity, final String anchorId, String liveStreamId, final LiveRoomListener listener) {
        Flog.d(TAG, "enter " + anchorId + " " + liveStreamId);
        // Fired before any check, so every call reports a start, even one that fails at once with
        // ERROR_NO_ACTIVITY.
        listener.onEnterRoomStart(anchorId);
        if (activity == null || activity.isFinishing()) {
            listener.onEnterRoomError(anchorId, ERROR_NO_ACTIVITY, "no activity to watch the live in");
            return;
        }
        // Exits the room held so far before the new one is requested, even if the new enter later
        // fails.
        leave();
        LiveSdk.getPlaySDK().enterRoom(anchorId, liveStreamId, new ILivePlaySDK.PlayListener() {
            @Override
            public void onEnterSuccess(RoomHandler roomHandler) {
                LiveRoomHandler handler = new LiveRoomHandler(roomHandler);
                synchronized (LiveRoomApi.this) {
                    // Leaves again under the lock because another enter may have succeeded while
                    // this one was pending, and the latest success wins. For example, call enter
                    // for A and then for B before either answers: A's success becomes current,
                    // then B's success exits A.
                    leave();
                    current = handler;
                    // The lifecycle callback is tied to the activity that asked for this room.
                    watch(activity);
                }
                listener.onEnterRoomSuccess(anchorId, handler);
            }

            @Override
            public void onEnterError(String errorCode, String errorMsg) {
                listener.onEnterRoomError(anchorId, errorCode, errorMsg);
            }

            @Override
            public void onLiveEnd(RoomHandler.LiveRoomEndInfo endInfo) {
                synchronized (LiveRoomApi.this) {
                    // The live ended, so the handler is dropped without calling exit and the
                    // activity is no longer watched.
                    current = null;
                    unwatch();
                }
                listener.onLiveEnd(endInfo);
            }

            @Override
            public void onMessage(QLiveDataBundle dataBundle) {
                listener.onReceiveMessage(dataBundle);
            }

            @Override
            public void onRoomInfoUpdate(RoomHandler.LiveRoomInfo roomInfo) {
                listener.onRoomInfoUpdate(roomInfo);
            }

            @Override
            public void onAudienceCountChanged(long watchCount) {
                listener.onAudienceCountChanged(watchCount);
            }

            @Override
            public void onAuthorPause(ILivePlaySDK.AuthorPauseReason reason, long timeStamp) {
                listener.onAuthorPause(reason, timeStamp);
            }

            @Override
            public void onAuthorResume() {
                listener.onAuthorResume();
            }
        });
    }

    /** Leaves the room the player is in, if any. */
    private synchronized void leave() {
        if (current != null) {
            current.exit();
            current = null;
        }
        unwatch();
    }

    private void watch(Activity activity) {
        roomActivity = activity;
        lifecycle = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity a) {
                // Compared by identity: only the destruction of the activity the room was entered
                // from leaves it.
                if (a == roomActivity) {
                    leave();
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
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

    private void unwatch() {
        if (lifecycle != null) {
            roomActivity.getApplication().unregisterActivityLifecycleCallbacks(lifecycle);
            lifecycle = null;
            roomActivity = null;
        }
    }
}
