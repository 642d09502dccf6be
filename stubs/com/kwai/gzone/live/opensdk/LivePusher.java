// Stand-in for the live SDK's pusher (com.kwai.gzone.live.opensdk): opens a room in LiveSdk for the
// anchor's live, reports the room's counts every push interval, and pauses, resumes and stops it;
// nothing is captured or streamed. Answers come on the main thread.
package com.kwai.gzone.live.opensdk;

import com.kwai.gzone.live.opensdk.interfaces.ILivePlaySDK;
import com.kwai.gzone.live.opensdk.interfaces.RoomHandler;
import com.kwai.gzone.live.opensdk.model.message.QLiveDataBundle;

import java.io.File;
import java.util.ArrayList;

public class LivePusher {
    public interface Listener {
        void onStarted(String liveStreamId);

        void onMessage(QLiveDataBundle dataBundle);

        void onStopped(String reason);
    }

    private LiveSdk.Room room;
    private Listener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (room != null) {
                listener.onMessage(room.push());
                LiveSdk.MAIN.postDelayed(this, LiveSdk.PUSH_INTERVAL_MS);
            }
        }
    };

    /** Goes live at this size and bit rate (kbps); the stand-in sends no picture. */
    public void start(final String anchorId, final String title, final File cover, int width, int height, int bitrateKbps, final Listener startListener) {
        LiveSdk.MAIN.post(new Runnable() {
            @Override
            public void run() {
                room = LiveSdk.open(anchorId, title, cover);
                listener = startListener;
                listener.onStarted(room.id);
                LiveSdk.MAIN.postDelayed(tick, LiveSdk.PUSH_INTERVAL_MS);
            }
        });
    }

    public void pause() {
        LiveSdk.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (room != null && room.pausedAt == 0) {
                    room.pausedAt = System.currentTimeMillis();
                    for (ILivePlaySDK.PlayListener viewer : new ArrayList<>(room.viewers)) {
                        viewer.onAuthorPause(ILivePlaySDK.AuthorPauseReason.BACKGROUND, room.pausedAt);
                    }
                }
            }
        });
    }

    public void resume() {
        LiveSdk.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (room != null && room.pausedAt != 0) {
                    room.pausedAt = 0;
                    for (ILivePlaySDK.PlayListener viewer : new ArrayList<>(room.viewers)) {
                        viewer.onAuthorResume();
                    }
                }
            }
        });
    }

    /** Ends the live: the room closes, its viewers are told, then the anchor. */
    public void stop(final String reason) {
        LiveSdk.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (room == null) {
                    return;
                }
                LiveSdk.MAIN.removeCallbacks(tick);
                LiveSdk.close(room);
                for (ILivePlaySDK.PlayListener viewer : room.viewers) {
                    viewer.onLiveEnd(new RoomHandler.LiveRoomEndInfo(reason));
                }
                room.viewers.clear();
                room = null;
                listener.onStopped(reason);
            }
        });
    }
}
