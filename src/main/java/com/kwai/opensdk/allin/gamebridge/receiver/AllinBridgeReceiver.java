/*
 * Receives a broadcast and forwards the intent's "data" string extra to the AllinBridge singleton
 * through sendRequest.
 */
package com.kwai.opensdk.allin.gamebridge.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class AllinBridgeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The analytics tracking hook runs before the payload is forwarded.
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        // This is null when the extra is absent, and it is passed on unchanged.
        String extras = intent.getStringExtra("data");
        AllinBridge.getInstance().sendRequest(extras);
    }
}
