// Stand-in for the live SDK's player (com.kwai.gzone.live.opensdk): enters a live room the stand-in
// live service holds (LiveSdk) and passes on the room's events; nothing is played.
package com.kwai.gzone.live.opensdk.interfaces;

import com.kwai.gzone.live.opensdk.model.message.QLiveDataBundle;

public interface ILivePlaySDK {
    enum AuthorPauseReason {
        /** The anchor's app went to the background. */
        BACKGROUND
    }

    /** Enters the room of this anchor's live; the answer comes through the listener. */
    void enterRoom(String anchorId, String liveStreamId, PlayListener listener);

    interface PlayListener {
        void onEnterSuccess(RoomHandler roomHandler);

        void onEnterError(String errorCode, String errorMsg);

        void onLiveEnd(RoomHandler.LiveRoomEndInfo endInfo);

        void onMessage(QLiveDataBundle dataBundle);

        void onRoomInfoUpdate(RoomHandler.LiveRoomInfo roomInfo);

        void onAudienceCountChanged(long watchCount);

        void onAuthorPause(AuthorPauseReason reason, long timeStamp);

        void onAuthorResume();
    }
}
