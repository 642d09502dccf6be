/*
 * A screen with no visible transition that lets SystemVideoRecord run its recording permission
 * request. It hands itself to that singleton on create and passes every activity result back to
 * it. Transition animations are turned off both when it opens and when it closes. New intents are
 * also reported to the analytics push tracker.
 */
package com.kwai.opensdk.share.sysrecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class PermissionRequestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero enter and exit animations keep the switch into this helper screen from being seen.
        overridePendingTransition(0, 0);
        requestPermission();
    }

    private void requestPermission() {
        // 录制权限请求
        SystemVideoRecord.getInstance().startRecordingFromPermissionRequestActivity(this);
    }

    /**
     * Passes on every result unfiltered. SystemVideoRecord has to match the request code itself
     * and decide whether to finish this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 录制权限请求
        SystemVideoRecord.getInstance().onActivityResultFromPermissionRequestActivity(this, requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        overridePendingTransition(0, 0);
        super.finish();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets the analytics SDK track intents delivered to this already-running activity.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }

}
