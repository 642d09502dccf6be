/*
 * Base of the link's repeating timers: a subclass schedules each interval and calls arrive, which
 * asks the listener whether to go on. The interval is volatile, so a change made on another thread
 * is seen at the next scheduling.
 */
package com.kwai.chat.kwailink.os.timer;

/**
 * A repeating timer: after each interval it calls its listener, and keeps going while the listener
 * returns true.
 */
public abstract class Clock {
    protected volatile long interval;
    protected final OnClockListener listener;

    protected Clock(long interval, OnClockListener listener) {
        this.interval = interval;
        this.listener = listener;
    }

    /**
     * Runs the listener once; true means the clock should be scheduled again.
     */
    protected boolean arrive() {
        return listener != null && listener.onClockArrived(this);
    }
}
