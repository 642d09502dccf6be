/*
 * Drives a periodic heartbeat. Normally a repeating alarm registered with AlarmClockService calls
 * notifyAlarmTime, and if that registration fails a SimpleClock polls every 30 seconds instead.
 * Both paths go through notifyAlarmTime, which lets a beat through only once more than the current
 * interval has passed since the last accepted beat. Accepted beats go out to a listener list that
 * has its own lock. start registers from scratch, stop removes both sources, and setInterval
 * updates both the gate and the system alarm.
 */
package com.kwai.chat.kwailink.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.kwai.chat.kwailink.base.KwaiLinkGlobal;
import com.kwai.chat.kwailink.config.ConfigManager;
import com.kwai.chat.kwailink.debug.KwaiLinkLog;
import com.kwai.chat.kwailink.os.timer.AlarmClock;
import com.kwai.chat.kwailink.os.timer.AlarmClockService;
import com.kwai.chat.kwailink.os.timer.Clock;
import com.kwai.chat.kwailink.os.timer.OnClockListener;
import com.kwai.chat.kwailink.os.timer.SimpleClock;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 这是一个依赖于 {@link AlarmClockService} 的心跳定时器
 * 当 {@link AlarmClockService} 不可用的时候会启动 {@link SimpleClock} 实现类似的功能
 */
public class KwaiLinkAlarm {
    private static final String TAG = "KLAlarm";

    private static final AlarmClock SYSTEM_ALARM = new AlarmClock(
            "com.kwai.chat.kwailink.heartbeat", ConfigManager.getHeartBeatIntervalInMillis(), new OnClockListener() {
        @Override
        public boolean onClockArrived(Clock clock) {
            notifyAlarmTime("SYSTEM");
            return true;
        }
    });

    private static final OnClockListener CHECK_SIMPLE_CLOCK_LISTENER = new OnClockListener() {
        @Override
        public boolean onClockArrived(Clock clock) {
            notifyAlarmTime("FOREGROUND");
            return true;
        }
    };

    /**
     * Non-null only while the 30-second fallback polling is active; stopCheckSimpleClock cancels
     * it and clears it.
     */
    private static volatile SimpleClock sCheckClock = null;

    /**
     * Starts at class-load time, so the first beat is accepted only after a full interval from
     * then.
     */
    private static volatile long sLastAlarmTime = SystemClock.elapsedRealtime();
    private static volatile long sNextInterval = ConfigManager.getHeartBeatIntervalInMillis();

    private static void notifyAlarmTime(String from) {
        KwaiLinkLog.v(TAG, "notifyAlarmTime " + from);

        // 加锁是为了解决多线程竞争，见下文
        synchronized (KwaiLinkAlarm.class) {
            // Example: with an interval of 60000 and the last beat at 100000, a call at 150000
            // returns here (50000 <= 60000) and a call at 160001 passes. Reading and updating
            // sLastAlarmTime under one lock keeps two concurrent callers from both passing. Under
            // fallback polling, beats land on the first poll after the interval, so their spacing
            // can reach the interval plus 30 s.
            if (SystemClock.elapsedRealtime() - sLastAlarmTime <= sNextInterval) {
                // 这里这样判断再做一层安全检查是为了解决多线程竞争的问题
                return;
            }
            sLastAlarmTime = SystemClock.elapsedRealtime();
        }
        KwaiLinkLog.v(TAG, "alarm heart beat");
        // Runs outside the class lock, so slow listeners do not block setInterval or other callers
        // of notifyAlarmTime.
        notifyListeners();
    }

    private static final List<KwaiLinkAlarmListener> SYSTEM_ALARM_LISTENERS = new ArrayList<>();

    private static void notifyListeners() {
        Object[] listeners;
        synchronized (SYSTEM_ALARM_LISTENERS) {
            // Callbacks iterate over a snapshot, so listeners may add or remove themselves during
            // onAlarmArrived, and the list lock is not held while they run.
            listeners = SYSTEM_ALARM_LISTENERS.toArray();
        }
        for (Object listener : listeners) {
            ((KwaiLinkAlarmListener) listener).onAlarmArrived();
        }
    }

    private static void stopSystemAlarm() {
        try {
            AlarmManager alarmManager = (AlarmManager) KwaiLinkGlobal.getContext()
                    .getSystemService(Context.ALARM_SERVICE);
            // The intent uses the heartbeat action and targets the AlarmReceiver in this package.
            // AlarmManager.cancel removes any alarm whose PendingIntent matches it by action,
            // component and package.
            Intent intent = new Intent(SYSTEM_ALARM.getAction());
            intent.setClassName(KwaiLinkGlobal.getContext().getPackageName(),
                    "com.kwai.chat.kwailink.receiver.AlarmReceiver");
            intent.setPackage(KwaiLinkGlobal.getContext().getPackageName());
            Context context = KwaiLinkGlobal.getContext();
            PushAutoTrackHelper.hookIntentGetBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            PushAutoTrackHelper.hookPendingIntentGetBroadcast(pendingIntent, context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
            SYSTEM_ALARM.cancel();
        } catch (Exception ex) {
            KwaiLinkLog.e(TAG, ex);
        }
    }

    private static void stopCheckSimpleClock() {
        if (sCheckClock != null) {
            SimpleClock.cancel(sCheckClock);
            sCheckClock = null;
        }
    }

    public static void start() {
        KwaiLinkLog.v(TAG, "start");
        // Cancelling first keeps repeated start calls from leaving duplicate alarms.
        stopSystemAlarm();
        boolean isSucc = AlarmClockService.set(SYSTEM_ALARM);
        if (!isSucc) {
            KwaiLinkLog.w(TAG, "AlarmClockService.set fail, use SimpleClock.set");
            stopCheckSimpleClock();
            // 系统 Alarm 不可用时，用 SimpleClock 每 30 秒检查一次
            sCheckClock = SimpleClock.set(30 * 1000L, 30 * 1000L, CHECK_SIMPLE_CLOCK_LISTENER);
        } else {
            // On success the fallback clock is stopped, so only the system alarm produces beats.
            stopCheckSimpleClock();
        }
    }

    public static void stop() {
        KwaiLinkLog.v(TAG, "stop");
        stopSystemAlarm();
        stopCheckSimpleClock();
    }

    public static void setInterval(long interval) {
        synchronized (KwaiLinkAlarm.class) {
            // Shares the class lock with notifyAlarmTime, so the gate never reads a half-applied
            // interval.
            KwaiLinkAlarm.sNextInterval = interval;
        }
        SYSTEM_ALARM.setInterval(interval);
    }

    public static void addListener(KwaiLinkAlarmListener listener) {
        synchronized (SYSTEM_ALARM_LISTENERS) {
            SYSTEM_ALARM_LISTENERS.add(listener);
        }
    }

    public static void removeListener(KwaiLinkAlarmListener listener) {
        synchronized (SYSTEM_ALARM_LISTENERS) {
            SYSTEM_ALARM_LISTENERS.remove(listener);
        }
    }

    /**
     * Called on whichever thread delivered the clock event to notifyAlarmTime.
     */
    public interface KwaiLinkAlarmListener {
        void onAlarmArrived();
    }
}
