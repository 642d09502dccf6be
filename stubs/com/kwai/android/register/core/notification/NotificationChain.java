// Stand-in for the Kwai push SDK (ZT push): the chain that builds, shows and reports one
// notification; the interceptors fill in its id and builder as it goes.
package com.kwai.android.register.core.notification;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.kwai.android.common.bean.Channel;
import com.kwai.android.common.bean.PushData;
import com.kwai.android.common.intercept.Chain;
import com.kwai.android.common.intercept.Interceptor;

import java.util.List;

public class NotificationChain extends Chain<NotificationChain> {
    private final Context context;
    private final Channel channel;
    private final PushData pushData;
    private int notificationId;
    private NotificationCompat.Builder notificationBuilder;

    public NotificationChain(Context context, Channel channel, PushData pushData,
                             List<Interceptor<NotificationChain>> interceptors) {
        super(interceptors);
        this.context = context;
        this.channel = channel;
        this.pushData = pushData;
    }

    public Context getContext() {
        return context;
    }

    public Channel getChannel() {
        return channel;
    }

    public PushData getPushData() {
        return pushData;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public NotificationCompat.Builder getNotificationBuilder() {
        return notificationBuilder;
    }

    public void setNotificationBuilder(NotificationCompat.Builder notificationBuilder) {
        this.notificationBuilder = notificationBuilder;
    }
}
