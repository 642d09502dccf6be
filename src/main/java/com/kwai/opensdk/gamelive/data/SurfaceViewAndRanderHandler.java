package com.kwai.opensdk.gamelive.data;

/**
 * The game's surface view with the handler of its render thread, offered for capture by
 * GameLiveListener.getSurfaceViewAndRanderHandler.
 */
public class SurfaceViewAndRanderHandler {
}
