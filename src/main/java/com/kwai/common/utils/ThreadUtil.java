/*
 * Sends work to one of two places: execute hands it to a shared cached pool that reuses idle
 * threads and starts new ones when all are busy, while executeUI and executeUIDelay queue it on
 * the main thread's message loop.
 */
package com.kwai.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work on the SDK's worker pool or on the main thread. */
public class ThreadUtil {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * A new Handler is made on every call, but each one posts to the same main looper.
     */
    private static Handler ui() {
        return new Handler(Looper.getMainLooper());
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void executeUI(Runnable runnable) {
        ui().post(runnable);
    }

    public static void executeUIDelay(Runnable runnable, long delayMillis) {
        ui().postDelayed(runnable, delayMillis);
    }
}
