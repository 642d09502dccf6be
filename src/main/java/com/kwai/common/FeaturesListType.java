package com.kwai.common;

/** The SDK features a game registers its user info with (AllInSDKClient.registerFeatures). */
public enum FeaturesListType {
    /** The player feedback page (AllInFeedBackClient). */
    FEED_BACK
}
