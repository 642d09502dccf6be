/*
 * Stateless receiver: every broadcast, whatever its action, is passed with its context to
 * TaskDespatchManager.onReceive and handled there.
 */
package com.kwai.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Connectivity changes, registered in code by TaskDespatchManager.registerNetworkStateReceiver.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TaskDespatchManager.onReceive(context, intent);
    }
}
