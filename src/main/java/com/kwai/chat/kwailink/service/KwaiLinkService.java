/*
 * Android Service that hosts the link. onCreate does its work only when the global config is set
 * and initialized. It then chains a crash-counting uncaught-exception handler if enabled, creates
 * the SessionManager, and broadcasts a created notice to the client unless the runtime is in the
 * background. onStartCommand uses today's crash count and power-save state to choose whether the
 * system should recreate the service after it is killed. Every bind returns one shared binder
 * singleton, and unbinding marks the runtime as background.
 */
package com.kwai.chat.kwailink.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.kwai.chat.components.utils.PreloadResourceClearUtils;
import com.kwai.chat.kwailink.base.KwaiLinkGlobal;
import com.kwai.chat.kwailink.base.RuntimeManager;
import com.kwai.chat.kwailink.client.KwaiLinkNotifyClientBroadcastReceiver;
import com.kwai.chat.kwailink.data.CrashCountInfo;
import com.kwai.chat.kwailink.debug.KwaiLinkLog;
import com.kwai.chat.kwailink.session.SessionManager;
import com.kwai.chat.kwailink.utils.CrashCountUtils;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class KwaiLinkService extends Service {
    private static final String TAG = "KwaiLinkService";

    @Override
    public void onCreate() {
        long startTime = SystemClock.elapsedRealtime();
        super.onCreate();

        // An early return leaves the service running but uninitialized, because all later steps
        // depend on the global state.
        if (KwaiLinkGlobal.getLinkGlobalConfig() == null || !KwaiLinkGlobal.isInit()) {
            return;
        }

        if (KwaiLinkGlobal.getContext() == null) {
            KwaiLinkGlobal.setContext(getBaseContext());
        }

        if (KwaiLinkGlobal.isEnableCrashTracing()) {
            // The previous handler is captured so the crash count is saved first and the original
            // handling still runs afterwards.
            final Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    CrashCountInfo crashInfo = CrashCountUtils.getTodayCrashInfo();
                    // A new record dated today is used when no record exists for today.
                    if (crashInfo == null) {
                        crashInfo = new CrashCountInfo();
                        crashInfo.setDateAsToday();
                    }
                    crashInfo.addCrashCount();
                    CrashCountUtils.saveCrashCountInfo(crashInfo);
                    KwaiLinkLog.w(TAG, "KwaiLinkService crash " + crashInfo.getCount() + e.toString());
                    if (uncaughtExceptionHandler != null) {
                        uncaughtExceptionHandler.uncaughtException(t, e);
                    }
                }
            });
        }

        KwaiLinkLog.w(TAG, "KwaiLinkService onCreate this=" + this);
        KwaiLinkGlobal.resetStartupTime();
        // Preloaded resources are cleared only outside the main process, and only when the config
        // allows it.
        if (!KwaiLinkGlobal.isMainProcess() && (KwaiLinkGlobal.getLinkGlobalConfig() == null
                || KwaiLinkGlobal.getLinkGlobalConfig().isEnablePreloadResourceClear())) {
            PreloadResourceClearUtils.clearResources();
        }
        // Calling getInstance forces the session singleton to be created during service start-up.
        SessionManager.getInstance();

        try {
            // This explicit broadcast targets the notify receiver class and carries the creation
            // time as elapsed realtime. Restricting it to the client package keeps other apps from
            // receiving it.
            Intent sendIntent = new Intent("com.kwai.chat.kwailink.ACTION_LINK_SERVICE_CREATED");
            sendIntent.setClassName(KwaiLinkGlobal.getContext().getPackageName(),
                    KwaiLinkNotifyClientBroadcastReceiver.class.getName());
            sendIntent.putExtra("extra_act_time", SystemClock.elapsedRealtime());
            sendIntent.setPackage(KwaiLinkGlobal.getClientAppInfo().getAppPackageName()); // 告诉系统发给自身包名
            if (!RuntimeManager.isBackground()) {
                getApplication().sendBroadcast(sendIntent);
            }
        } catch (Throwable th) {
            KwaiLinkLog.e(TAG, th);
        }
        KwaiLinkLog.w(TAG, "KwaiLinkService onCreate end. cost " + (SystemClock.elapsedRealtime() - startTime));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
        KwaiLinkLog.v(TAG, "KwaiLinkService onStartCommand");
        CrashCountInfo crashInfo = CrashCountUtils.getTodayCrashInfo();
        //当天崩溃超过3次，则不再拉起进程
        if (crashInfo != null && crashInfo.isToday() && crashInfo.getCount() > 3) {
            KwaiLinkLog.v(TAG, "KwaiLinkService onStartCommand  2");
            return START_NOT_STICKY;
        }

        if (RuntimeManager.isPowerSave()) {
            return START_NOT_STICKY;
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onRebind(Intent intent) {
        onBind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        KwaiLinkLog.w(TAG, "KwaiLinkService onBind");
        // All clients share the same binder instance.
        return KwaiLinkServiceBinder.getInstance();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        KwaiLinkLog.w(TAG, "KwaiLinkService onUnbind");
        // Returning true makes the system call onRebind when a client binds again. The background
        // flag also suppresses the created broadcast in a later onCreate.
        RuntimeManager.setBackground(true);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KwaiLinkLog.w(TAG, "KwaiLinkService onDestroy this=" + this);
    }

    /**
     * 检测Service是否在运行
     */
    public static boolean checkMyselfRunning() {
        ActivityManager myManager = (ActivityManager) KwaiLinkGlobal.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on class name across every running service entry the ActivityManager reports.
        for (ActivityManager.RunningServiceInfo info : myManager.getRunningServices(Integer.MAX_VALUE)) {
            if (KwaiLinkService.class.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
