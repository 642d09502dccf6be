/*
 * Unpacks a share request from the launching intent and hands it to subclasses. onCreate reads the
 * ShareInfo, the platform type and the app identity extras, then calls onCreateAPI, and calls
 * onShare only when a ShareInfo was supplied, so subclasses can set up their platform API before
 * the share starts.
 */
package com.kwai.sdk.share.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.kwai.sdk.share.base.data.ShareInfo;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public abstract class ShareBaseActivity extends Activity {
    protected static final String KEY_SHARE_INFO = "share_info";
    protected static final String KEY_APP_ID = "app_id";
    protected static final String KEY_APP_NAME = "app_name";

    protected static String KEY_PLATFORM_TYPE = "platform_type";
    protected int platform;

    protected String appId;
    protected String appName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this comes
        // before onCreateAPI.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = this.getIntent();
        // With no intent, the method returns before onCreateAPI, leaving appId and appName null
        // and platform 0.
        if (intent == null) {
            return;
        }
        ShareInfo shareData = (ShareInfo) intent.getSerializableExtra(KEY_SHARE_INFO);
        // A missing platform extra yields 0, the DEFAULT constant.
        platform = intent.getIntExtra(KEY_PLATFORM_TYPE, 0);
        appId = intent.getStringExtra(KEY_APP_ID);
        appName = intent.getStringExtra(KEY_APP_NAME);
        onCreateAPI(savedInstanceState);

        if (shareData != null) {
            onShare(shareData);
        }
    }

    protected abstract void onCreateAPI(Bundle savedInstanceState);

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }

    protected abstract void onShare(ShareInfo shareData);
}
