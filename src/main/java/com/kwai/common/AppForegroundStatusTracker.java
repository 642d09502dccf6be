/*
 * Thin wrapper that adds ActivityLifeCycleListeners to GlobalData's shared list through
 * KwaiGameSDK, so they get the events that ActivityLifeCycleManager fans out.
 */
package com.kwai.common;

/** Hands the activities' lifecycle (each new activity, ...) to the views that must follow the player across them. */
public class AppForegroundStatusTracker {
    private static final AppForegroundStatusTracker INSTANCE = new AppForegroundStatusTracker();

    private AppForegroundStatusTracker() {
    }

    public static AppForegroundStatusTracker getInstance() {
        return INSTANCE;
    }

    /** A listener registered twice is kept once. */
    public void registerForegroundChangeListener(ActivityLifeCycleListener listener) {
        // contains compares with equals, so a listener equal to one already present is skipped.
        if (listener != null && !GlobalData.getActivityLifeCycleListener().contains(listener)) {
            KwaiGameSDK.addActivityLifeCycleListener(listener);
        }
    }

    public void unregisterForegroundChangeListener(ActivityLifeCycleListener listener) {
        KwaiGameSDK.removeActivityLifeCycleListener(listener);
    }
}
