/*
 * LiveRoomApi.enter calls onEnterRoomStart first, then either onEnterRoomError or
 * onEnterRoomSuccess. Once the player is in the room, it forwards the SDK's live-end, message,
 * room info, audience count, pause and resume events as they arrive.
 */
package com.kwai.sdk.liveroom;

import com.kwai.gzone.live.opensdk.interfaces.ILivePlaySDK;
import com.kwai.gzone.live.opensdk.interfaces.RoomHandler;
import com.kwai.gzone.live.opensdk.model.message.QLiveDataBundle;
import com.kwai.sdk.liveroom.model.Gift;

/**
 * The events of the live room a viewer entered through LiveRoomApi.enter.
 */
public interface LiveRoomListener {
    void onEnterRoomStart(String anchorId);

    void onEnterRoomError(String anchorId, String errorCode, String errorMsg);

    void onEnterRoomSuccess(String anchorId, LiveRoomHandler liveRoomHandler);

    /**
     * When this arrives the room is no longer current, so a later destruction of the activity will
     * not exit it.
     */
    void onLiveEnd(RoomHandler.LiveRoomEndInfo endInfo);

    void onReceiveMessage(QLiveDataBundle dataBundle);

    void onRoomInfoUpdate(RoomHandler.LiveRoomInfo roomInfo);

    void onShareClick();

    void onSendGift(Gift gift, int count);

    void onAudienceCountChanged(long watchCount);

    void onLikeCountChanged(long likeCount, String likeFrom);

    void onAuthorPause(ILivePlaySDK.AuthorPauseReason pauseReason, long currentTimeStamp);

    void onAuthorResume();
}
