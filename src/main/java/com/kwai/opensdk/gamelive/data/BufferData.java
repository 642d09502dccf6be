package com.kwai.opensdk.gamelive.data;

/**
 * A frame the game renders off screen, offered for capture by GameLiveListener.getFrameBufferData.
 */
public class BufferData {
}
