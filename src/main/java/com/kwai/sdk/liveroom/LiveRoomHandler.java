/*
 * Wraps the live SDK's room handle so that callers can only exit it. The package-private
 * constructor leaves its creation to LiveRoomApi, and exit passes straight through.
 */
package com.kwai.sdk.liveroom;

import com.kwai.gzone.live.opensdk.interfaces.RoomHandler;

/**
 * The room a viewer is in, handed over on entering.
 */
public class LiveRoomHandler {
    private final RoomHandler roomHandler;

    LiveRoomHandler(RoomHandler roomHandler) {
        this.roomHandler = roomHandler;
    }

    /** Leaves the room. */
    public void exit() {
        roomHandler.exit();
    }
}
