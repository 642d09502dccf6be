// Stand-in for the Kwai push SDK (ZT push): base of the interceptors that build a notification;
// the builder carries the message's title, body and channel and the app's small icon.
package com.kwai.android.register.core.notification;

import androidx.core.app.NotificationCompat;

import com.kwai.android.common.bean.PushData;
import com.kwai.android.common.intercept.Interceptor;
import com.kwai.android.dispatcher.KwaiPush;

public abstract class NotificationBuilderInterceptor implements Interceptor<NotificationChain> {
    public static final String DEFAULT_CHANNEL_ID = "default_push_sdk_notify_channel";

    protected NotificationCompat.Builder createNotificationBuilder(NotificationChain chain) {
        PushData data = chain.getPushData();
        String channelId = data.channelId != null ? data.channelId : DEFAULT_CHANNEL_ID;
        return new NotificationCompat.Builder(chain.getContext(), channelId)
                .setContentTitle(data.title)
                .setContentText(data.body)
                .setSmallIcon(KwaiPush.getSmallIcon())
                .setAutoCancel(true);
    }
}
