/*
 * No-op adapter for ActivityLifeCycleListener: every method has an empty body, so a listener added
 * through KwaiGameSDK or AppForegroundStatusTracker can extend it and override only what it needs.
 * A method added to the interface needs an empty body here too, or its subclasses stop compiling.
 */
package com.kwai.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Empty listener, so a subclass overrides only the events it needs.
 */
public class ActivityLifeCycleListenerImpl implements ActivityLifeCycleListener {
    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }
}
