/*
 * Exposes a fixed heartbeat interval; 60 * 1000L keeps the product a long, 60000 ms.
 */
package com.kwai.chat.kwailink.config;

/**
 * KwaiLink settings read by the link code.
 */
public class ConfigManager {
    /**
     * Heartbeat interval: one minute.
     */
    private static final long HEART_BEAT_INTERVAL_MILLIS = 60 * 1000L;

    public static long getHeartBeatIntervalInMillis() {
        return HEART_BEAT_INTERVAL_MILLIS;
    }
}
