/*
 * Abstract callbacks for one ad request: ADApi calls onAdLoad from load, then onAdShow,
 * onAdCompletion, onAdReward and onAdClose from showAD.
 */
package com.kwai.allin.ad;

/**
 * The events of one ad's life, reported by ADApi: channel is the ad channel in use, slotId the
 * ad position the game named, code 0 for success.
 */
public abstract class OnADSceneListener {
    public abstract void onAdReward(String channel, String slotId, int code, String msg);

    /** The ad's play ended: code 0 when it was watched to the end, else why it could not play. */
    public abstract void onAdCompletion(String channel, int code, String msg);

    /**
     * adHandler is the cached ad when code is 0 and null on failure.
     */
    public abstract void onAdLoad(String channel, String slotId, int code, String msg, ADHandler adHandler);

    public abstract void onAdShow(String channel, String slotId);

    public abstract void onAdClick(String channel, String slotId);

    public abstract void onAdClose(String channel, String slotId);
}
