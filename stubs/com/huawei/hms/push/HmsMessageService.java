// Stand-in for Huawei HMS Push Kit: the service HMS hands tokens and messages to (declared in the
// manifest with the action com.huawei.push.action.MESSAGING_EVENT).
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public static final String ACTION = "com.huawei.push.action.MESSAGING_EVENT";

    public void onNewToken(String token) {
    }

    public void onTokenError(Exception e) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
