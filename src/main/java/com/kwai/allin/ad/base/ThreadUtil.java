/*
 * Forwards executeUI unchanged to the common ThreadUtil, giving the ad package its own entry
 * point.
 */
package com.kwai.allin.ad.base;

/** Runs work on the main thread for the ad views (over the SDK's own ThreadUtil). */
public class ThreadUtil {

    public static void executeUI(Runnable runnable) {
        com.kwai.common.utils.ThreadUtil.executeUI(runnable);
    }
}
