/*
 * Static facade with no state of its own: every method forwards straight to GlobalData. The
 * context is therefore null before GlobalData.init, and listeners added here join the list that
 * ActivityLifeCycleManager notifies.
 */
package com.kwai.common;

import android.content.Context;

/**
 * Static door for SDK views and dialogs: the application context and the activity lifecycle
 * listeners kept in GlobalData.
 */
public class KwaiGameSDK {

    public static Context getApplicationContext() {
        return GlobalData.getContext();
    }

    public static void addActivityLifeCycleListener(ActivityLifeCycleListener listener) {
        GlobalData.addActivityLifeCycleListener(listener);
    }

    public static void removeActivityLifeCycleListener(ActivityLifeCycleListener listener) {
        GlobalData.removeActivityLifeCycleListener(listener);
    }
}
