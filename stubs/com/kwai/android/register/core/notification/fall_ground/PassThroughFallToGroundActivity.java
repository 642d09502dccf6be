// Stand-in for the Kwai push SDK (ZT push): where a notification shown from a pushed message
// opens. createIntent points at the app's activity that serves the message's channel (an activity
// implementing ActivityChannelProvider, given the payload as "push_content"); without one, at this
// activity, which hands the click to Processor and closes.
package com.kwai.android.register.core.notification.fall_ground;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.kwai.android.common.bean.ActivityChannelProvider;
import com.kwai.android.common.bean.Channel;
import com.kwai.android.common.bean.PushData;
import com.kwai.android.register.Processor;

public class PassThroughFallToGroundActivity extends Activity {
    private static final String KEY_PUSH_CONTENT = "push_content";
    private static final String KEY_CHANNEL = "channel";

    public static Intent createIntent(Context context, PushData pushData, Channel channel) {
        Intent intent = new Intent();
        Class<?> target = channelActivity(context, channel);
        intent.setClass(context, target != null ? target : PassThroughFallToGroundActivity.class);
        intent.putExtra(KEY_PUSH_CONTENT, pushData.json);
        intent.putExtra(KEY_CHANNEL, channel.name());
        return intent;
    }

    private static Class<?> channelActivity(Context context, Channel channel) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities == null) {
                return null;
            }
            for (ActivityInfo activity : info.activities) {
                Class<?> cls;
                try {
                    cls = Class.forName(activity.name);
                } catch (ClassNotFoundException e) {
                    continue;
                }
                if (ActivityChannelProvider.class.isAssignableFrom(cls)
                        && ((ActivityChannelProvider) cls.newInstance()).getChannel() == channel) {
                    return cls;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getIntent().getStringExtra(KEY_PUSH_CONTENT);
        String channel = getIntent().getStringExtra(KEY_CHANNEL);
        if (json != null && channel != null) {
            Processor.clickNotification(json, Channel.valueOf(channel));
        }
        finish();
    }
}
