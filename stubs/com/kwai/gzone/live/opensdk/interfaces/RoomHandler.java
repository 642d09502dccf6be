// Stand-in for the live SDK's handle on an entered room (com.kwai.gzone.live.opensdk): leaving it,
// and the room's counts and end as its events carry them.
package com.kwai.gzone.live.opensdk.interfaces;

public interface RoomHandler {
    void exit();

    class LiveRoomInfo {
        private final long likeCount;
        private final String liveStreamId;
        private final long watchCount;

        public LiveRoomInfo(long likeCount, String liveStreamId, long watchCount) {
            this.likeCount = likeCount;
            this.liveStreamId = liveStreamId;
            this.watchCount = watchCount;
        }

        public long getLikeCount() {
            return likeCount;
        }

        public String getLiveStreamId() {
            return liveStreamId;
        }

        public long getWatchCount() {
            return watchCount;
        }
    }

    /** Why a live ended. */
    class LiveRoomEndInfo {
        private final String reason;

        public LiveRoomEndInfo(String reason) {
            this.reason = reason;
        }

        public String getReason() {
            return reason;
        }
    }
}
