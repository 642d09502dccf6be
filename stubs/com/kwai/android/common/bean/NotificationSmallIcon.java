// Stand-in for the Kwai push SDK (ZT push): the app's answer for the notifications' small icon.
package com.kwai.android.common.bean;

public interface NotificationSmallIcon {
    int getNotificationSmallIcon();
}
