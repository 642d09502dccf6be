/*
 * All work happens in onCreate. It reads the channel and payload extras, offers the payload to the
 * push manager, falls back to launching an activity, and then finishes, so the screen never stays
 * visible.
 */
package com.kwai.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kwai.common.internal.log.KwaiSDKlog;
import com.kwai.common.push.MyPushManager;

/**
 * A push notification's click lands here. A push payload ("originContent") is handed to push as a
 * click on its channel, which reports it and brings the app forward. A notification without one
 * opens the intent it was posted with ("uriIntent") when some activity takes it, otherwise the
 * app. Then this screen closes.
 */
public class NotificationTransitActivity extends Activity {
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_ORIGIN_CONTENT = "originContent";
    private static final String KEY_INTENT = "uriIntent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String channel = intent.getStringExtra(KEY_CHANNEL);
        String content = intent.getStringExtra(KEY_ORIGIN_CONTENT);
        KwaiSDKlog.d("Push", "notification clicked, channel:" + channel);

        // Without a message callback (push not started in this process) the app is opened instead.
        if (content == null || !MyPushManager.getInstance().onNotificationMessageClicked(channel, content)) {
            Intent target = intent.getParcelableExtra(KEY_INTENT);
            // resolveActivity returns null when no installed activity accepts the intent, and
            // starting such an intent would throw ActivityNotFoundException, so the app's launch
            // intent is used instead.
            if (target == null || target.resolveActivity(getPackageManager()) == null) {
                target = NotificationUtil.getLaunchIntent(this);
            }
            // NEW_TASK lets the target start in its own task, since this transit screen finishes
            // right after.
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(target);
        }
        finish();
    }
}
