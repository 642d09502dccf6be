// Stand-in for the Kwai push SDK (ZT push): the app's settings for KwaiPush.initialize.
package com.kwai.android.dispatcher;

import com.kwai.android.common.bean.NotificationSmallIcon;

public class PushConfig {
    private NotificationSmallIcon notificationSmallIcon;

    public void setNotificationSmallIcon(NotificationSmallIcon notificationSmallIcon) {
        this.notificationSmallIcon = notificationSmallIcon;
    }

    public NotificationSmallIcon getNotificationSmallIcon() {
        return notificationSmallIcon;
    }
}
