/*
 * One channel's credentials and placement ids. ADApi keys channels by channel, registers appId and
 * appKey with AdNetwork, asks placementId on every load, and uses bannerPosition for banners
 * without a type-wide Position.
 */
package com.kwai.allin.ad;

/**
 * One ad channel's account: the app id and key it was registered with, and the network's
 * placement id for each ad type.
 */
public class Param {
    final String appId;
    final String appKey;
    final String channel;
    /**
     * Ids never set stay null, and placementId then hands null to the network for that type.
     */
    String bannerId;
    String interactId;
    String rewardVideoId;
    Position bannerPosition;

    public Param(String appId, String appKey, String channel) {
        this.appId = appId;
        this.appKey = appKey;
        this.channel = channel;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public void setInteractId(String interactId) {
        this.interactId = interactId;
    }

    public void setRewardVideoId(String rewardVideoId) {
        this.rewardVideoId = rewardVideoId;
    }

    public void setBannerPosition(Position bannerPosition) {
        this.bannerPosition = bannerPosition;
    }

    /** The network's placement for an ad type; types without an id of their own use the position. */
    String placementId(int adType, String position) {
        // Splash and feed have no id field, so the game's position string itself is the placement.
        switch (adType) {
            case ADApi.AD_TYPE_BANNER:
                return bannerId;
            case ADApi.AD_TYPE_INTERACT:
                return interactId;
            case ADApi.AD_TYPE_REWARD_VIDEO:
                return rewardVideoId;
            default:
                return position;
        }
    }
}
