/*
 * Contract for the SDK's activity observers: ActivityLifeCycleManager calls each method on every
 * listener registered in GlobalData. Create, start, resume, pause, stop and destroy come from the
 * framework callbacks, and the rest come from its forwarding methods.
 */
package com.kwai.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Activity events the SDK passes on: the framework's lifecycle callbacks, plus the calls the
 * game's activity forwards through AllInSDKClient (restart, new intent, results, configuration).
 */
public interface ActivityLifeCycleListener {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Activity activity, Configuration newConfig);
}
