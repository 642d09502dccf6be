/*
 * Broadcast entry for the link's alarms: it makes sure a global context exists, then hands only
 * the intent's action to AlarmClockService.
 */
package com.kwai.chat.kwailink.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kwai.chat.kwailink.base.KwaiLinkGlobal;
import com.kwai.chat.kwailink.os.timer.AlarmClockService;

/**
 * Receives the system alarms set by {@link AlarmClockService} and passes them on by action.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // A broadcast can start a fresh process before any context was stored, so the application
        // context is set before the alarm is handled.
        if (KwaiLinkGlobal.getContext() == null) {
            KwaiLinkGlobal.setContext(context.getApplicationContext());
        }
        AlarmClockService.onAlarmArrived(intent.getAction());
    }
}
