/*
 * A static list of loaded ads shared by all channels and guarded by the class lock. ADApi.load
 * appends on success, showAD removes by position, and the size query counts by type without
 * removing anything. Insertion order makes take first-in, first-out per position.
 */
package com.kwai.allin.ad.preload;

import com.kwai.allin.ad.ADHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The ads loaded and not shown yet, oldest first. Showing a position takes its oldest ad.
 */
public class ADPreloadManager {
    /**
     * Every static method takes the class lock before touching it, and nothing bounds how many ads
     * it holds.
     */
    private static final List<ADHandler> CACHE = new ArrayList<>();

    public static synchronized void add(ADHandler handler) {
        CACHE.add(handler);
    }

    /** Takes the oldest loaded ad of a position out of the cache; null when none is loaded. */
    public static synchronized ADHandler take(String position) {
        Iterator<ADHandler> it = CACHE.iterator();
        while (it.hasNext()) {
            ADHandler handler = it.next();
            // Matches the position exactly, whatever the type or channel; e.g. a banner and a
            // splash loaded for the same position are taken in load order.
            if (handler.getPosition().equals(position)) {
                it.remove();
                return handler;
            }
        }
        return null;
    }

    /** How many loaded ads of a type wait to be shown. */
    public static synchronized int getCacheSuccessVideoSize(int adType) {
        int size = 0;
        // Counts every channel's ads of that type across all positions.
        for (ADHandler handler : CACHE) {
            if (handler.getAdType() == adType) {
                size++;
            }
        }
        return size;
    }
}
