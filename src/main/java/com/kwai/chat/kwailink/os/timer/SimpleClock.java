/*
 * Main-thread Handler implementation of Clock: set posts the tick runnable after the first delay,
 * and each tick calls arrive and reposts itself after interval while the listener returns true.
 * cancel raises the flag and removes any pending post.
 */
package com.kwai.chat.kwailink.os.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * A clock on a plain Handler: it only ticks while this process runs and does not wake the device.
 */
public class SimpleClock extends Clock {
    /**
     * Shared by every clock, so ticks and listener calls run on the main thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            // The flag is checked again because the listener may call cancel inside arrive;
            // without this the tick would be reposted.
            if (arrive() && !cancelled) {
                HANDLER.postDelayed(this, interval);
            } else {
                cancelled = true;
            }
        }
    };

    private SimpleClock(long interval, OnClockListener listener) {
        super(interval, listener);
    }

    /**
     * Starts a clock that first arrives after {@code delay} ms and then every {@code interval} ms.
     */
    public static SimpleClock set(long delay, long interval, OnClockListener listener) {
        SimpleClock clock = new SimpleClock(interval, listener);
        HANDLER.postDelayed(clock.tick, delay);
        return clock;
    }

    public static void cancel(SimpleClock clock) {
        if (clock == null) {
            return;
        }
        clock.cancelled = true;
        HANDLER.removeCallbacks(clock.tick);
    }
}
