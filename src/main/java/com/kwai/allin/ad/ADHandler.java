/*
 * A fixed record pairing a network ad with the channel, position and type it was loaded under.
 * ADApi creates it in load, ADPreloadManager matches on its position and type, and showAD shows
 * and closes it through ad.
 */
package com.kwai.allin.ad;

import com.kwai.standin.ad.AdNetwork;

/**
 * A loaded ad: the channel and position it was loaded for, its type and the network's ad.
 */
public class ADHandler {
    final String channel;
    final String position;
    final int adType;
    final AdNetwork.Ad ad;

    ADHandler(String channel, String position, int adType, AdNetwork.Ad ad) {
        this.channel = channel;
        this.position = position;
        this.adType = adType;
        this.ad = ad;
    }

    public String getPosition() {
        return position;
    }

    public int getAdType() {
        return adType;
    }
}
