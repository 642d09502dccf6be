/*
 * A broadcast receiver that stores the service start time carried by the created broadcast in a
 * static volatile field and logs it. Other code reads it through getLastServiceCreatedTime rather
 * than being called back.
 */
package com.kwai.chat.kwailink.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kwai.chat.kwailink.debug.KwaiLinkLog;

/**
 * Client side of ACTION_LINK_SERVICE_CREATED: the link service tells the client app it was
 * (re)created, with its start time in "extra_act_time".
 */
public class KwaiLinkNotifyClientBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_LINK_SERVICE_CREATED = "com.kwai.chat.kwailink.ACTION_LINK_SERVICE_CREATED";
    private static final String TAG = "KLNotifyClient";

    private static volatile long sLastServiceCreatedTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and other actions are ignored, so the stored time changes only on this
        // broadcast.
        if (intent == null || !ACTION_LINK_SERVICE_CREATED.equals(intent.getAction())) {
            return;
        }
        // A broadcast without the extra stores 0, the same value as before any broadcast arrived.
        sLastServiceCreatedTime = intent.getLongExtra("extra_act_time", 0);
        KwaiLinkLog.w(TAG, "link service created at " + sLastServiceCreatedTime);
    }

    public static long getLastServiceCreatedTime() {
        return sLastServiceCreatedTime;
    }
}
