package com.kwai.sdk.liveroom.model;

/**
 * A gift a viewer sends in a live room, as LiveRoomListener.onSendGift reports it.
 */
public class Gift {
}
