// Stand-in for the Bugly crash reporter (com.tencent.bugly.crashreport.CrashReport): init installs
// an uncaught-exception handler that hands the crash to the app's callback and then to the handler
// before it; caught exceptions, user data, the channel and the user id are kept in memory
// (records()) and logged; nothing is uploaded.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static final List<String> RECORDS = new CopyOnWriteArrayList<>();
    private static final Map<String, String> USER_DATA = new ConcurrentHashMap<>();
    private static volatile UserStrategy sStrategy;
    private static volatile String sAppId;

    private CrashReport() {
    }

    /** What the reporter was given, one line each: "kind detail". */
    public static List<String> records() {
        return RECORDS;
    }

    public static Map<String, String> userData() {
        return USER_DATA;
    }

    private static void record(String line) {
        RECORDS.add(line);
        Log.i(TAG, line);
    }

    public static synchronized void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        sAppId = appId;
        sStrategy = strategy;
        record("init " + appId + " debug=" + debug + " upload=" + (strategy == null || strategy.uploadProcess));
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                crash(0, e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    private static void crash(int crashType, Throwable e) {
        record("crash " + crashType + " " + e);
        UserStrategy strategy = sStrategy;
        if (strategy != null && strategy.callback != null) {
            Map<String, String> extra = strategy.callback.onCrashHandleStart(crashType, e.getClass().getName(),
                    String.valueOf(e.getMessage()), Log.getStackTraceString(e));
            if (extra != null) {
                USER_DATA.putAll(extra);
            }
        }
    }

    public static void putUserData(Context context, String key, String value) {
        USER_DATA.put(key, String.valueOf(value));
    }

    public static void setAppChannel(Context context, String channel) {
        record("channel " + channel);
    }

    public static void setUserId(String userId) {
        record("user " + userId);
    }

    /** A caught exception, kept without crashing. */
    public static void postCatchedException(Throwable e, Thread thread) {
        if (sAppId == null) {
            Log.w(TAG, "not initialised, dropped: " + e);
            return;
        }
        record("caught " + e.getMessage());
    }

    public static void testJavaCrash() {
        throw new RuntimeException("crash test (Java)");
    }

    /** No ANR can be made here: the crash callback gets an ANR report (crash type 4). */
    public static void testANRCrash() {
        crash(4, new IllegalStateException("ANR test"));
    }

    /** No native code here: the crash callback gets a native crash report (crash type 2). */
    public static void testNativeCrash() {
        crash(2, new IllegalStateException("native crash test"));
    }

    public static class UserStrategy {
        boolean uploadProcess = true;
        CrashHandleCallback callback;

        public UserStrategy(Context context) {
        }

        /**
         * Here this only shows in the init record; in Bugly it decides whether this process
         * uploads crash reports.
         */
        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Bugly's callback class also names the crash types as constants (0 a Java crash, 2 native, 4
     * an ANR, among others); this stub declares none, so the numbers stay literal.
     */
    public abstract static class CrashHandleCallback {
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }

        /**
         * The crash path here never calls this; Bugly calls it during a crash and attaches the
         * bytes it returns to the report.
         */
        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }
}
