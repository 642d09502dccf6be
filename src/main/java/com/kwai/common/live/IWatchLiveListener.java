package com.kwai.common.live;

/**
 * A listener for watching a live stream, registered through KwaiAPIFactory.registerWatchLiveListener.
 */
public interface IWatchLiveListener {
}
