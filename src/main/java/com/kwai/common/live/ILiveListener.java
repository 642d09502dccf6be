package com.kwai.common.live;

/**
 * A listener for streamer-identity bind results, registered through
 * KwaiAPIFactory.registerLiveListener.
 */
public interface ILiveListener {
}
