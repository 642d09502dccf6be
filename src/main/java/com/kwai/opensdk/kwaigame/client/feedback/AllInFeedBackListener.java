package com.kwai.opensdk.kwaigame.client.feedback;

/**
 * Listener the game registers with AllInFeedBackClient.setAllInFeedBackListener for feedback
 * events.
 */
public interface AllInFeedBackListener {
}
