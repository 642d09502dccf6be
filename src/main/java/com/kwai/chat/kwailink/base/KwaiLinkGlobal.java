/*
 * Static holder for the link context, client info and config, set together by init and read
 * through getters from any thread. The volatile fields make each write visible without locking.
 * The startup time begins at class load and can be reset, and isMainProcess compares the running
 * process name with the package name.
 */
package com.kwai.chat.kwailink.base;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.os.SystemClock;

import java.util.List;

/**
 * Process-wide KwaiLink state, set up once by {@link #init}.
 */
public class KwaiLinkGlobal {
    private static volatile Context sContext;
    private static volatile ClientAppInfo sClientAppInfo;
    private static volatile LinkGlobalConfig sLinkGlobalConfig;
    private static volatile boolean sInit = false;
    /**
     * Elapsed-realtime milliseconds, which count deep sleep and ignore wall-clock changes; taken
     * when the class first loads, not at init.
     */
    private static volatile long sStartupTime = SystemClock.elapsedRealtime();

    public static synchronized void init(Context context, ClientAppInfo clientAppInfo, LinkGlobalConfig config) {
        // Prefers the application context so a passed Activity is not retained, falling back to
        // the given context when there is none.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sClientAppInfo = clientAppInfo;
        sLinkGlobalConfig = config;
        // Written last, so under volatile ordering a reader that sees true also sees the fields
        // above.
        sInit = true;
    }

    public static boolean isInit() {
        return sInit;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Replaces only the context, leaving sInit and the other fields as they are.
     */
    public static void setContext(Context context) {
        sContext = context;
    }

    public static ClientAppInfo getClientAppInfo() {
        return sClientAppInfo;
    }

    public static LinkGlobalConfig getLinkGlobalConfig() {
        return sLinkGlobalConfig;
    }

    public static boolean isEnableCrashTracing() {
        // False before init or with a null config.
        return sLinkGlobalConfig != null && sLinkGlobalConfig.isEnableCrashTracing();
    }

    public static void resetStartupTime() {
        sStartupTime = SystemClock.elapsedRealtime();
    }

    public static long getStartupTime() {
        return sStartupTime;
    }

    /**
     * The main process is the one named after the package; the link service may run in another.
     */
    public static boolean isMainProcess() {
        Context context = sContext;
        if (context == null) {
            // Before a context is set, and whenever this pid is not found, the process counts as
            // the main one.
            return true;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    // E.g. "com.example.app" matches its package, while "com.example.app:link" for
                    // a secondary process does not.
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }
}
