/*
 * Singleton that init registers with the Application. Its framework callbacks keep weak references
 * to the created activities, the newest created or resumed one and the one currently resumed. They
 * also set GlobalData's main activity, feed start and stop to AppForegroundStatusManager, and then
 * fan each event out to GlobalData's listener list. The public onRestart through
 * onConfigurationChanged methods reach listeners only if the game's activity calls them.
 */
package com.kwai.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.kwai.common.internal.log.Flog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the app's activities through the framework's lifecycle callbacks and hands every event
 * to the listeners kept in GlobalData. The first activity created becomes the main activity.
 */
public class ActivityLifeCycleManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ActivityLifeCycleManager";
    private static final ActivityLifeCycleManager INSTANCE = new ActivityLifeCycleManager();

    /**
     * Kept in creation order for the backward scans. It is guarded by its own monitor because the
     * callbacks and getters never take the init lock.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    /**
     * Set on create and on resume, so it keeps pointing at the newest activity while that activity
     * is paused.
     */
    private WeakReference<Activity> lastActivity;
    /**
     * Null between a pause and the next resume.
     */
    private WeakReference<Activity> currentShowActivity;
    private Application application;

    private ActivityLifeCycleManager() {
    }

    public static ActivityLifeCycleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts tracking the application's activities (once per application).
     */
    public synchronized void init(Application application) {
        // Repeating init with the same Application returns early, so the callbacks are not
        // registered twice and no event is delivered twice. A new Application resets the tracked
        // state first.
        if (this.application == application) {
            return;
        }
        this.application = application;
        synchronized (activities) {
            activities.clear();
        }
        lastActivity = null;
        currentShowActivity = null;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * The last activity created or resumed that is still alive.
     */
    public Activity getLastActivity() {
        // When the remembered activity is gone or finishing, the list is scanned newest-first for
        // a live, non-finishing one. If the scan finds none, the remembered value is returned as
        // it is.
        Activity activity = lastActivity == null ? null : lastActivity.get();
        if (activity == null || activity.isFinishing()) {
            synchronized (activities) {
                for (int i = activities.size() - 1; i >= 0; i--) {
                    Activity a = activities.get(i).get();
                    if (a != null && !a.isFinishing()) {
                        return a;
                    }
                }
            }
        }
        return activity;
    }

    /**
     * The activity in the foreground, null while none is resumed.
     */
    public Activity getCurrentShowActivity() {
        return currentShowActivity == null ? null : currentShowActivity.get();
    }

    /**
     * Finishes every tracked activity, then ends the process.
     */
    public void exitApp() {
        Flog.d(TAG, "exitApp");
        // Live activities are copied out so finish runs without holding the list's lock.
        List<Activity> alive = new ArrayList<>();
        synchronized (activities) {
            for (WeakReference<Activity> ref : activities) {
                if (ref.get() != null) {
                    alive.add(ref.get());
                }
            }
        }
        for (Activity activity : alive) {
            activity.finish();
        }
        // The process is killed right away, without waiting for the destroy callbacks of the
        // finished activities.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activities) {
            activities.add(new WeakReference<>(activity));
        }
        lastActivity = new WeakReference<>(activity);
        // A later activity replaces the main one only once the main one is collected or finishing;
        // e.g. if activity A finishes and B is then created, B becomes main.
        Activity main = GlobalData.getMainActivity();
        if (main == null || main.isFinishing()) {
            GlobalData.setMainActivity(activity);
        }
        // The list is copy-on-write, so the loop walks a snapshot: a listener that adds or removes
        // listeners in its callback affects only later events.
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
            listener.onCreate(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Counted before the listeners run, so their onStart already sees the app as foreground.
        AppForegroundStatusManager.getInstance().onStart(activity);
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
            listener.onStart(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        lastActivity = new WeakReference<>(activity);
        currentShowActivity = new WeakReference<>(activity);
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
            listener.onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A late pause from an activity other than the current one leaves the current one in
        // place.
        if (getCurrentShowActivity() == activity) {
            currentShowActivity = null;
        }
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
            listener.onPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count drops before the listeners' onStop, so when the last activity stops they
        // already see the app as background.
        AppForegroundStatusManager.getInstance().onStop(activity);
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
            listener.onStop(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            // The loop runs backwards so removing by index skips nothing; entries whose activity
            // was already collected are dropped too.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity a = activities.get(i).get();
                if (a == null || a == activity) {
                    activities.remove(i);
                }
            }
        }
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
            listener.onDestroy(activity);
        }
    }

    // The events below have no framework callback; the game's activity forwards them through
    // AllInSDKClient.

    public void onRestart(Activity activity) {
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
            listener.onRestart(activity);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
            listener.onNewIntent(activity, intent);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
            listener.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration configuration) {
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
            listener.onConfigurationChanged(activity, configuration);
        }
    }
}
