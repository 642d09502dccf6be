/*
 * Decides whether hardware video encoding can be used on this device. It runs a one-time
 * encode/decode test on background threads and stores the verdict in SharedPreferences. startCheck
 * must be called first: it stores the application context that every preference and cache-file
 * access relies on, looks for persisted flags left by an interrupted recording or test, and
 * launches the test. A test thread races a 20-second timeout thread, and each records its outcome
 * only while sCompatibility is still null. Recording errors, timeouts and crashes reported later
 * are kept as flags that turn isHardwareEncodeCompatible false even after a passing test.
 */
package com.kwai.opensdk.livecommon.compatibility;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public final class HardwareEncodeCompatibilityTool {
    /**
     * Guards sCompatibility so the timeout thread and the test thread do not both record a result.
     */
    public static final Object sLock = new Object();
    private static final String PREF_NAME = "kwai_game_live_open_sdk";
    public static final int VERSION_2 = 7;
    static final String TAG = "RecorderCompatibility";
    /**
     * Null while a test is running; the first thread to set it decides which outcome is persisted.
     */
    private static Boolean sCompatibility = null;
    private static boolean sTested = false;
    /**
     * Set once by startCheck; ConfigHelper and getTestCacheFile call mContext.get(), so they need
     * startCheck to have run first.
     */
    private static WeakReference<Context> mContext;
    /**
     * True when the previous process set the wait_stop flag for hardware recording and never
     * cleared it.
     */
    private static boolean sHasUnCatchedCrashWhenHardwareRecording = false;

    /**
     * 判断某机型是否已测试过并且可兼容硬编的方法
     */
    public static boolean isHardwareEncodeCompatible() {
        // Returns false while no test result exists. Otherwise it needs a true result with no
        // error, crash or timeout flag; for example, a passed test followed by
        // setHardwareEncodeTimeout yields false.
        Boolean isCompatible = false;
        final Boolean result = ConfigHelper.getEncodeCompatibilityTestResult();
        if (result != null) {
            Log.v(TAG, "compatibility " + result + " Error " + ConfigHelper.isEncodeErrorOccur() + " Crash " + sHasUnCatchedCrashWhenHardwareRecording);
            isCompatible = result && !ConfigHelper.isEncodeErrorOccur() && !sHasUnCatchedCrashWhenHardwareRecording && !ConfigHelper.isEncodeTimeout();
        }
        return isCompatible;
    }

    /**
     * 如果已有测试结果，则返回true
     */
    public static boolean isTestOver() {
        // The result is persisted, so this stays true across restarts once success, failure or
        // timeout has been recorded.
        return ConfigHelper.getEncodeCompatibilityTestResult() != null;
    }

    // null 未确定 true 可用 false 不可用
    public static Boolean getEncodeCompatibilityTestResult() {
        return ConfigHelper.getEncodeCompatibilityTestResult();
    }

    /**
     * 测试机型是否可以兼容硬编的方法, 可放到一个异步线程中去，避免影响主线程卡
     */
    @SuppressWarnings("all")
    public synchronized static void testHardwareEncodeCompatibility() {
        // sTested is set before any early return, so a second call does nothing even if the first
        // one returned without testing.
        if (sTested) {
            return;
        }

        sTested = true;

        if (ConfigHelper.getEncodeCompatibilityTestResult() != null) {
            Log.v(TAG, "compatibility testing return:result:" + ConfigHelper.getEncodeCompatibilityTestResult());
            return;
        }

        // The cache file marks a test in progress: it is created before the threads start and
        // deleted when the test thread ends. An existing file means a test is running or an
        // earlier one never reached its delete.
        if (getTestCacheFile().exists()) {
            Log.v(TAG, "compatibility testing return:cache is exist");
            return;
        }

        try {
            // The empty file becomes the output path handed to the encode/decode test.
            getTestCacheFile().createNewFile();
        } catch (IOException e) {
            HardwareEncodeCompatibilityLogger.onStorageError(e);
            return;
        }

        Log.v(TAG, "compatibility testing");

        synchronized (sLock) {
            sCompatibility = null;
        }

        final Thread timeoutThread = new Thread() {
            @Override
            public void run() {
                try {
                    // If the test has not finished within 20 s, the timeout records false. An
                    // interrupt from the test thread wakes this sleep early, and by then
                    // sCompatibility is set, so nothing more is recorded.
                    sleep(20 * 1000);
                } catch (InterruptedException e) {
                    // ignored
                }

                synchronized (sLock) {
                    if (sCompatibility == null) {
                        sCompatibility = false;
                        onTimeout(20 * 1000);
                    }
                }

            }
        };

        final Thread testThread = new Thread() {
            @Override
            public void run() {
                // Persisted as true for the duration of the test. If the process dies mid-test,
                // startCheck on the next launch still finds it true and records a failure.
                ConfigHelper.setWaitHardwareTestStop(true);
                long start = System.currentTimeMillis();
                Boolean compatibility = false;
                if (Build.VERSION.SDK_INT >= 18) {
                    try {
                        EncodeDecodeTest test = new EncodeDecodeTest();
                        // A normal return counts as success and any Throwable counts as failure.
                        test.testEncodeDecodeVideoFromBufferToBuffer720p(getTestCacheFile().getAbsolutePath());
                        // success
                        synchronized (sLock) {
                            // A success that arrives after the timeout has already stored false is
                            // ignored, so the persisted result stays false.
                            if (sCompatibility == null) {
                                sCompatibility = true;
                                onSuccess(System.currentTimeMillis() - start);
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        // onFailed is skipped if the timeout already recorded a result;
                        // sCompatibility ends up false either way.
                        if (sCompatibility == null) {
                            onFailed(t, System.currentTimeMillis() - start);
                        }
                        sCompatibility = compatibility;
                    }
                } else {
                    synchronized (sLock) {
                        if (sCompatibility == null) {
                            onFailed(new UnsupportedOperationException("System version too low"), System.currentTimeMillis() - start);
                        }
                        sCompatibility = compatibility;
                    }
                }
                // Wakes the timeout thread so it does not sleep out the rest of its 20 s.
                timeoutThread.interrupt();
                ConfigHelper.setWaitHardwareTestStop(false);
                // Removing the file clears the in-progress marker checked at the start of testing.
                getTestCacheFile().delete();
            }
        };

        Log.v(TAG, "test_start");
        // start test
        timeoutThread.start();
        testThread.start();
    }

    /**
     * Callers set this before hardware encoding and clear it afterwards; if the process dies in
     * between, the next startCheck treats it as a crash.
     */
    public static void setHardwareEncodeStartState() {
        ConfigHelper.setWaitHardwareStop(true);
    }

    public static void setHardwareEncodeStopState() {
        ConfigHelper.setWaitHardwareStop(false);
    }

    /**
     * The timeout flag stays set until a version change clears the preferences, so hardware
     * encoding stays reported as incompatible.
     */
    public static void setHardwareEncodeTimeout(long delayMs) {
        ConfigHelper.setEncodeTimeout();
        HardwareEncodeCompatibilityLogger.onRecordTimeout(delayMs);
    }

    /**
     * Like the timeout flag, the error flag makes isHardwareEncodeCompatible return false from
     * then on.
     */
    public static void handleHardwareEncodeRecordingException(Throwable t) {
        ConfigHelper.setEncodeErrorOccur();
        HardwareEncodeCompatibilityLogger.onExceptionWhenRecording(t);
    }

    private static void onSuccess(long duration) {
        ConfigHelper.setEncodeCompatibilityTestResult(true);
        HardwareEncodeCompatibilityLogger.onSuccess(duration);
    }

    private static void onFailed(Throwable throwable, long duration) {
        ConfigHelper.setEncodeCompatibilityTestResult(false);
        HardwareEncodeCompatibilityLogger.onFailed(throwable, duration);
    }

    private static void onTimeout(long duration) {
        ConfigHelper.setEncodeCompatibilityTestResult(false);
        HardwareEncodeCompatibilityLogger.onTimeout(duration);
    }

    private static File getTestCacheFile() {
        // Depends on mContext, so it is only usable after startCheck.
        return new File(mContext.get().getCacheDir(), "encode.mp4");
    }

    /**
     * 判断当前App是否开启硬编
     */
    public static boolean isHardwareEncodeEnabled(Context context) {
        // Defaults to false. setEncodeCompatibilityTestResult writes this switch, so each test
        // outcome overwrites any earlier manual setting.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean("LivePartnerHardwareEncodeEnabled", false);
    }

    /**
     * 开启或关闭硬编
     */
    public static void setHardwareEncodeEnabled(Context context, boolean isEnabled) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean("LivePartnerHardwareEncodeEnabled", isEnabled)
            .apply();
    }

    public static void startCheck(Context context) {
        // Only the first call does anything; later calls, even with another context, are ignored.
        if (mContext == null) {
            mContext = new WeakReference<>(context.getApplicationContext());

            // Read before setHardwareEncodeStartState below overwrites the flag for this run.
            sHasUnCatchedCrashWhenHardwareRecording = ConfigHelper.isWaitHardwareStop();
            // The crash_reported flag makes sure the crash is logged only once.
            if (ConfigHelper.isWaitHardwareStop() && !ConfigHelper.isEncodeCrashReported()) {
                HardwareEncodeCompatibilityLogger.onCrashHappenedWhenRecording();
                ConfigHelper.setEncodeCrashReported();
            }

            // A test started in an earlier process never cleared its flag, which means that
            // process died during the test, so the test is recorded as failed.
            if (ConfigHelper.isWaitHardwareTestStop()) {
                // exception
                ConfigHelper.setEncodeCompatibilityTestResult(false);
                onFailed(new Exception("uncatched crash when tesing"), -1);
            }

            Log.v(TAG, "test_ready");
            // try start test
            setHardwareEncodeStartState();
            testHardwareEncodeCompatibility();
            setHardwareEncodeStopState();
        }
    }

    /**
     * Only writes to logcat; onFailed ignores its duration argument.
     */
    static class HardwareEncodeCompatibilityLogger {
        static void onSuccess(long duration) {
            Log.v(TAG, "compatibility success cost " + duration);
        }

        static void onFailed(Throwable throwable, long duration) {
            Log.e(TAG, "onFailed", throwable);
        }

        static void onTimeout(long duration) {
            Log.v(TAG, "timeout " + duration);
        }

        static void onExceptionWhenRecording(Throwable throwable) {
            Log.e(TAG, "onExceptionWhenRecording", throwable);
        }

        static void onCrashHappenedWhenRecording() {
            Log.v(TAG, "crash happened when recording");
        }

        static void onRecordTimeout(long timeout) {
            Log.v(TAG, "record timeout " + timeout);
        }

        static void onStorageError(IOException ex) {
            Log.d(TAG, "onStorageError", ex);
        }
    }

    /**
     * All keys live in the "encode_config" file and carry VERSION_2, so a new version starts from
     * fresh keys.
     */
    final static class ConfigHelper {
        private static final String VERSION = "version";
        private static final String ENCODE_COMPATIBILITY = "hardware_encode_compatibility:" + VERSION_2;
        private static final String ENCODE_ERROR_OCCUR = "hardware_encode_occur:" + VERSION_2;
        private static final String ENCODE_TIMEOUT = "hardware_encode_timeout:" + VERSION_2;
        private static final String ENCODE_CRASH_REPORTED = "hardware_encode_crash_reported:" + VERSION_2;
        private static String sProcessName;

        static {
            // Runs on first access to ConfigHelper, which needs mContext to be set. A fresh
            // install reads the default 1, which differs from 7, so the file is cleared and 7 is
            // written; stored results, flags and the cache file are dropped with it.
            final SharedPreferences preferences = getPreferences();
            if (preferences.getInt(VERSION, 1) != VERSION_2) {
                // commit writes synchronously, so the flags are on disk before any crash that
                // follows; the setters below use commit for the same reason.
                preferences.edit().clear().putInt(VERSION, VERSION_2).commit();
                Log.v(TAG, "version changed clear result");
                getTestCacheFile().delete();
            }
        }

        static Boolean getEncodeCompatibilityTestResult() {
            final SharedPreferences preferences = getPreferences();
            // The contains check separates "never tested" (null) from a stored false.
            if (preferences.contains(ENCODE_COMPATIBILITY)) {
                return preferences.getBoolean(ENCODE_COMPATIBILITY, false);
            } else {
                return null;
            }
        }

        static void setEncodeCompatibilityTestResult(boolean result) {
            getPreferences().edit().putBoolean(ENCODE_COMPATIBILITY, result).commit();
            // Mirrors the result into the enabled switch kept in the PREF_NAME file.
            HardwareEncodeCompatibilityTool.setHardwareEncodeEnabled(mContext.get(), result);
        }

        static boolean isEncodeErrorOccur() {
            return getPreferences().getBoolean(ENCODE_ERROR_OCCUR, false);
        }

        static void setEncodeErrorOccur() {
            getPreferences().edit().putBoolean(ENCODE_ERROR_OCCUR, true).commit();
        }

        static boolean isEncodeTimeout() {
            return getPreferences().getBoolean(ENCODE_TIMEOUT, false);
        }

        static void setEncodeTimeout() {
            getPreferences().edit().putBoolean(ENCODE_TIMEOUT, true).commit();
        }

        static boolean isEncodeCrashReported() {
            return getPreferences().getBoolean(ENCODE_CRASH_REPORTED, false);
        }

        static void setEncodeCrashReported() {
            getPreferences().edit().putBoolean(ENCODE_CRASH_REPORTED, true).commit();
        }

        static boolean isWaitHardwareStop() {
            // The key is built per process: process "com.app:live" gives "com.app:live7wait_stop".
            // If no name is found, concatenation gives "null7wait_stop".
            final String prefKey = getProcessName(mContext.get()) + VERSION_2 + "wait_stop";
            return getPreferences().getBoolean(prefKey, false);
        }

        static void setWaitHardwareStop(boolean isStopWaiting) {
            final String prefKey = getProcessName(mContext.get()) + VERSION_2 + "wait_stop";
            getPreferences().edit().putBoolean(prefKey, isStopWaiting).commit();
        }

        static boolean isWaitHardwareTestStop() {
            final String prefKey = getProcessName(mContext.get()) + VERSION_2 + "wait_test_stop";
            return getPreferences().getBoolean(prefKey, false);
        }

        static void setWaitHardwareTestStop(boolean isStopWaiting) {
            final String prefKey = getProcessName(mContext.get()) + VERSION_2 + "wait_test_stop";
            getPreferences().edit().putBoolean(prefKey, isStopWaiting).commit();
        }

        private static SharedPreferences getPreferences() {
            // MODE_MULTI_PROCESS lets other processes of the app see these flags.
            return mContext.get().getSharedPreferences("encode_config", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        }

        private static String getProcessName(Context context) {
            // Only a found name is cached; a null result makes the next call repeat the lookup.
            if (!TextUtils.isEmpty(sProcessName)) {
                return sProcessName;
            }
            try {
                int pid = android.os.Process.myPid();
                ActivityManager am = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
                if (am == null) {
                    return null;
                }
                List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = am.getRunningAppProcesses();
                if (appProcessInfoList != null) {
                    for (ActivityManager.RunningAppProcessInfo info : appProcessInfoList) {
                        // Matches this process's own pid against the list of running app
                        // processes.
                        if (info.pid == pid) {
                            sProcessName = info.processName;
                            return info.processName;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
