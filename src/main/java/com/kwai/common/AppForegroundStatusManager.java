/*
 * Singleton fed by ActivityLifeCycleManager's started and stopped callbacks. onStart and onStop
 * change a count under this object's lock and report only the change from zero to one and back to
 * zero. notifyChange then measures the time since the previous change and calls each registered
 * listener outside the lock.
 */
package com.kwai.common;

import android.app.Activity;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the started activities: the app is in the foreground while at least one is started.
 * Listeners hear each switch with the number of started activities and how long the previous
 * state lasted.
 */
public class AppForegroundStatusManager {
    private static final AppForegroundStatusManager INSTANCE = new AppForegroundStatusManager();

    private final CopyOnWriteArrayList<AppForegroundChangeListener> listeners = new CopyOnWriteArrayList<>();
    private int startedCount;
    /**
     * Set at class load, so the duration in the first report is measured from then.
     */
    private long lastChangeTime = SystemClock.elapsedRealtime();

    public interface AppForegroundChangeListener {
        void onForegroundChanged(boolean foreground, int appNum, long durationMs, Activity currentActivity);
    }

    private AppForegroundStatusManager() {
    }

    public static AppForegroundStatusManager getInstance() {
        return INSTANCE;
    }

    public void registerForegroundChangeListener(AppForegroundChangeListener listener) {
        // Duplicates are skipped, and the copy-on-write list lets a listener unregister during its
        // own callback.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterForegroundChangeListener(AppForegroundChangeListener listener) {
        listeners.remove(listener);
    }

    public synchronized boolean isAppForground() {
        return startedCount > 0;
    }

    void onStart(Activity activity) {
        boolean changed;
        synchronized (this) {
            startedCount++;
            changed = startedCount == 1;
        }
        if (changed) {
            notifyChange(true, activity);
        }
    }

    void onStop(Activity activity) {
        boolean changed;
        synchronized (this) {
            // The floor at zero absorbs an onStop that has no matching onStart.
            if (startedCount > 0) {
                startedCount--;
            }
            changed = startedCount == 0;
        }
        if (changed) {
            notifyChange(false, activity);
        }
    }

    private void notifyChange(boolean foreground, Activity activity) {
        long now = SystemClock.elapsedRealtime();
        // Example: foreground at 10000 ms elapsed and background at 25000 ms gives a background
        // report with durationMs 15000, the length of the foreground period.
        long duration = now - lastChangeTime;
        lastChangeTime = now;
        for (AppForegroundChangeListener listener : listeners) {
            listener.onForegroundChanged(foreground, startedCount, duration, activity);
        }
    }
}
