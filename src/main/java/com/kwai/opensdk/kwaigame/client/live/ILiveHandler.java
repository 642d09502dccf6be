package com.kwai.opensdk.kwaigame.client.live;

/**
 * The game's handler for binding the streamer identity, held weakly by KwaiAPIFactory.setLiveHandler.
 */
public interface ILiveHandler {
}
