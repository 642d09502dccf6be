/*
 * Keeps a registry from action string to the AlarmClock set for it and drives each clock with
 * one-shot wakeup alarms. set schedules a broadcast one interval ahead and records the clock. When
 * the receiver forwards the action, onAlarmArrived runs the clock and sets it again while it asks
 * to go on and is still registered; cancel drops the entry and the system alarm. The PendingIntent
 * is identified by action and target, so setting a clock again replaces its pending alarm rather
 * than adding one.
 */
package com.kwai.chat.kwailink.os.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.kwai.chat.kwailink.base.KwaiLinkGlobal;
import com.kwai.chat.kwailink.debug.KwaiLinkLog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * Sets {@link AlarmClock}s on the system AlarmManager. Each alarm is a broadcast with the clock's
 * action to the AlarmReceiver (request code 0, FLAG_UPDATE_CURRENT), which hands it back through
 * {@link #onAlarmArrived(String)}.
 */
public class AlarmClockService {
    private static final String TAG = "AlarmClockService";
    public static final String ALARM_RECEIVER = "com.kwai.chat.kwailink.receiver.AlarmReceiver";

    /**
     * One clock per action: setting a second clock with the same action replaces the first here,
     * and isSet then reports false for the older one.
     */
    private static final Map<String, AlarmClock> CLOCKS = new ConcurrentHashMap<>();

    /**
     * Schedules the clock one interval from now. Returns false when the system alarm cannot be set.
     */
    public static boolean set(AlarmClock clock) {
        Context context = KwaiLinkGlobal.getContext();
        // Before KwaiLinkGlobal has a context nothing is scheduled and the clock is not recorded.
        if (clock == null || context == null) {
            return false;
        }
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                return false;
            }
            // Fires on the elapsed clock and wakes the device; e.g. an interval of 60000 set when
            // elapsedRealtime is 5000000 fires at about 5060000, and the system may deliver it
            // later.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + clock.getInterval(), pendingIntent(context, clock));
            // Recorded only after the system alarm was set, so a failed set leaves the registry
            // unchanged.
            CLOCKS.put(clock.getAction(), clock);
            return true;
        } catch (Exception ex) {
            KwaiLinkLog.e(TAG, ex);
            return false;
        }
    }

    static boolean isSet(AlarmClock clock) {
        // Reference equality, so only the exact registered instance counts.
        return CLOCKS.get(clock.getAction()) == clock;
    }

    static void cancel(AlarmClock clock) {
        // The two-argument remove deletes only when this instance is mapped, leaving a newer clock
        // with the same action in place.
        CLOCKS.remove(clock.getAction(), clock);
        Context context = KwaiLinkGlobal.getContext();
        if (context == null) {
            return;
        }
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Any failure here, including a missing alarm service, is logged and swallowed.
            alarmManager.cancel(pendingIntent(context, clock));
        } catch (Exception ex) {
            KwaiLinkLog.e(TAG, ex);
        }
    }

    /**
     * Called by the AlarmReceiver: runs the clock of this action and sets it again while its
     * listener asks to go on.
     */
    public static void onAlarmArrived(String action) {
        // An unknown action, such as one arriving after the process restarted with an empty
        // registry, is only logged.
        AlarmClock clock = action == null ? null : CLOCKS.get(action);
        if (clock == null) {
            KwaiLinkLog.w(TAG, "no clock for " + action);
            return;
        }
        // Rescheduled only when arrive() returns true and the clock is still this action's
        // registered instance; otherwise the two-argument remove drops it and leaves any
        // replacement in place.
        if (clock.arrive() && isSet(clock)) {
            set(clock);
        } else {
            CLOCKS.remove(action, clock);
        }
    }

    private static PendingIntent pendingIntent(Context context, AlarmClock clock) {
        Intent intent = new Intent(clock.getAction());
        // The explicit receiver class and package keep the broadcast inside this app; since the
        // request code is always 0, the action alone tells one clock's PendingIntent from
        // another's.
        intent.setClassName(context.getPackageName(), ALARM_RECEIVER);
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
