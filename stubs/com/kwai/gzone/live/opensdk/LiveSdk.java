// Stand-in for the live SDK's service (com.kwai.gzone.live.opensdk): holds, in memory, the rooms of
// the lives started through LivePusher in this process and lets the player (ILivePlaySDK) enter
// them. Nothing is streamed: a room is its anchor, title, cover and counts, and every push interval
// it sends its counts to the anchor and the viewers. Answers come on the main thread.
package com.kwai.gzone.live.opensdk;

import android.os.Handler;
import android.os.Looper;

import com.kwai.gzone.live.opensdk.interfaces.ILivePlaySDK;
import com.kwai.gzone.live.opensdk.interfaces.RoomHandler;
import com.kwai.gzone.live.opensdk.model.message.QLiveDataBundle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveSdk {
    public static final long PUSH_INTERVAL_MS = 5000;
    /** The room asked for is not live (or is not that anchor's). */
    public static final String ERROR_NO_ROOM = "404";

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, Room> ROOMS = new HashMap<>();
    private static int sLiveCount;

    private static final ILivePlaySDK PLAYER = new ILivePlaySDK() {
        @Override
        public void enterRoom(final String anchorId, final String liveStreamId, final PlayListener listener) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    final Room room = find(anchorId, liveStreamId);
                    if (room == null) {
                        listener.onEnterError(ERROR_NO_ROOM, "no live room " + liveStreamId + " of anchor " + anchorId);
                        return;
                    }
                    room.viewers.add(listener);
                    listener.onEnterSuccess(new RoomHandler() {
                        @Override
                        public void exit() {
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (room.viewers.remove(listener)) {
                                        room.audienceChanged();
                                    }
                                }
                            });
                        }
                    });
                    if (room.pausedAt != 0) {
                        listener.onAuthorPause(AuthorPauseReason.BACKGROUND, room.pausedAt);
                    }
                    room.audienceChanged();
                }
            });
        }
    };

    public static ILivePlaySDK getPlaySDK() {
        return PLAYER;
    }

    static synchronized Room open(String anchorId, String title, File cover) {
        Room room = new Room("live-" + (++sLiveCount), anchorId, title, cover);
        ROOMS.put(room.id, room);
        return room;
    }

    static synchronized void close(Room room) {
        ROOMS.remove(room.id);
    }

    private static synchronized Room find(String anchorId, String liveStreamId) {
        Room room = ROOMS.get(liveStreamId);
        return room != null && room.anchorId.equals(anchorId) ? room : null;
    }

    /** One live: touched on the main thread only. */
    static class Room {
        final String id;
        final String anchorId;
        final String title;
        final File cover;
        final List<ILivePlaySDK.PlayListener> viewers = new ArrayList<>();
        long likeCount;
        long pendingLikeCount;
        long pausedAt;

        Room(String id, String anchorId, String title, File cover) {
            this.id = id;
            this.anchorId = anchorId;
            this.title = title;
            this.cover = cover;
        }

        RoomHandler.LiveRoomInfo info() {
            return new RoomHandler.LiveRoomInfo(likeCount, id, viewers.size());
        }

        void audienceChanged() {
            for (ILivePlaySDK.PlayListener viewer : new ArrayList<>(viewers)) {
                viewer.onAudienceCountChanged(viewers.size());
                viewer.onRoomInfoUpdate(info());
            }
        }

        /** The counts of this push interval; the likes it carries are no longer pending. */
        QLiveDataBundle push() {
            QLiveDataBundle bundle = new QLiveDataBundle(likeCount, pendingLikeCount, viewers.size(), PUSH_INTERVAL_MS);
            pendingLikeCount = 0;
            for (ILivePlaySDK.PlayListener viewer : new ArrayList<>(viewers)) {
                viewer.onMessage(bundle);
            }
            return bundle;
        }
    }
}
