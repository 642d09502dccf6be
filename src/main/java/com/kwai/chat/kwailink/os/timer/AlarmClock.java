/*
 * A Clock whose scheduling is handed to AlarmClockService, keyed by its action string. Changing
 * the interval reschedules it only when the service currently holds this very instance.
 */
package com.kwai.chat.kwailink.os.timer;

/**
 * A clock driven by the system AlarmManager through {@link AlarmClockService}. Its action is the
 * broadcast action the alarm delivers to the AlarmReceiver.
 */
public class AlarmClock extends Clock {
    private final String action;

    public AlarmClock(String action, long interval, OnClockListener listener) {
        super(interval, listener);
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public long getInterval() {
        return interval;
    }

    /**
     * Changes the interval; a clock that is set is rescheduled with the new one.
     */
    public void setInterval(long interval) {
        this.interval = interval;
        // Identity check in the service's registry; a clock that is not set, or was replaced by
        // another with the same action, just stores the new interval.
        if (AlarmClockService.isSet(this)) {
            AlarmClockService.set(this);
        }
    }

    public void cancel() {
        AlarmClockService.cancel(this);
    }
}
