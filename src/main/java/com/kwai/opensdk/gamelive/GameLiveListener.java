/*
 * Implemented by the game and handed to GameLive.startLive, which calls its start, failure,
 * message, end and statistics callbacks. The getters offer the surfaces, buffers and location a
 * capture may use.
 */
package com.kwai.opensdk.gamelive;

import android.opengl.GLSurfaceView;
import android.view.View;

import com.kwai.opensdk.gamelive.data.BufferData;
import com.kwai.opensdk.gamelive.data.Location;
import com.kwai.opensdk.gamelive.data.QLiveDataBundle;
import com.kwai.opensdk.gamelive.data.SurfaceViewAndRanderHandler;

/**
 * The game's side of a live: what it offers to capture (each may be null) and the live's events.
 */
public interface GameLiveListener {
    GLSurfaceView getGLSurfaceView();

    BufferData getFrameBufferData();

    Location getLocation();

    void onLiveStartSuccess();

    /**
     * errorCode is GameLive.ERROR_NO_ACTIVITY or ERROR_ALREADY_LIVE when GameLive itself refuses
     * to start.
     */
    void onLiveStartFail(String errorCode, String errorMsg);

    /** The room's counts, every push interval. */
    boolean onReciveLiveMsg(QLiveDataBundle dataBundle);

    View getViewRootWithoutSurfaceView();

    void onLiveEnd(String stopReason);

    void showTipDialog(String title, String msg);

    SurfaceViewAndRanderHandler getSurfaceViewAndRanderHandler();

    /**
     * GameLive passes eventValue as a JSON object string.
     */
    void onStatisticsEvent(String eventKey, String eventValue);
}
