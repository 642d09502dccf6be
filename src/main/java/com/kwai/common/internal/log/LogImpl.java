/*
 * Fans out SDK log traffic to log plugins and crash-report listeners held in two lists, both
 * guarded by the LogImpl instance's lock. Each dispatch copies the list under the lock and calls
 * the copy outside it. A plugin may therefore register others while being called, without blocking
 * or concurrent-modification errors. Plugins join through registerLog or onAppCreate, and
 * onAppCreate keeps only those whose minimum API level fits the device.
 */
package com.kwai.common.internal.log;

import android.app.Application;
import android.os.Build;

import com.kwai.common.internal.report.IReportData;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.utils.DataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands the SDK's log reports on to the registered log plugins, and the extra crash-report
 * parameters on to the registered crash-report listeners.
 */
public class LogImpl {

    private static final String TAG = "LogImpl";
    public static final String KEY_USERID = "userId";

    private static final LogImpl sInstance = new LogImpl();

    private final List<ILog> mLogs = new ArrayList<>();
    private final List<KwaiCrashReportParamsListener> mCrashParamsListeners = new ArrayList<>();

    private LogImpl() {
    }

    public static LogImpl getInstance() {
        return sInstance;
    }

    /** Adds a log plugin; the same plugin is added once. */
    public synchronized void registerLog(ILog log) {
        // Duplicates are found by equals; null is ignored.
        if (log != null && !mLogs.contains(log)) {
            mLogs.add(log);
        }
    }

    /**
     * A log plugin created at app start: kept when this Android version is one it supports, then
     * started (its SDK waits for the privacy agreement where it needs one).
     */
    public void onAppCreate(Application application, ILog log) {
        // Example: a plugin returning 26 on an API 24 device is logged and dropped, never
        // registered or started.
        if (Build.VERSION.SDK_INT < log.getMinSupport()) {
            Flog.d(TAG, log.getClass().getName() + " needs API " + log.getMinSupport());
            return;
        }
        registerLog(log);
        // The channel comes from DataUtil; the plugin is registered before it starts, so calls
        // made during its start-up already reach it.
        log.onAppCreate(application, DataUtil.getChannel());
        log.initSdk(true);
    }

    /**
     * Returns a copy taken under the lock; callers iterate the copy.
     */
    private synchronized List<ILog> logs() {
        return new ArrayList<>(mLogs);
    }

    /** A line of the game's log, for the crash reporters. */
    public void crashLog(ILog.LogLevel level, String text) {
        for (ILog log : logs()) {
            log.crashLog(level, text);
        }
    }

    /** An exception the SDK caught, for the given platform (404: the SDK's own). */
    public void logException(int platform, String type, String message, String stackTrace, Map<String, String> params) {
        for (ILog log : logs()) {
            log.logException(platform, type, message, stackTrace, params);
        }
    }

    /** A game event for an analytics platform, its values as text. */
    public void logCustom(String event, Map<String, Object> values) {
        // Each value becomes String.valueOf of it, so a null value becomes the text null and an
        // Integer 3 becomes 3; a null map gives plugins an empty one.
        Map<String, String> params = new HashMap<>();
        if (values != null) {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                params.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        for (ILog log : logs()) {
            log.logCustom(event, params);
        }
    }

    /**
     * No duplicate check: a listener registered twice receives each parameter twice.
     */
    public synchronized void registerCrashReportParamsListener(KwaiCrashReportParamsListener listener) {
        if (listener != null) {
            mCrashParamsListeners.add(listener);
        }
    }

    /**
     * Parameters are not stored, so a listener registered later never sees earlier ones; each call
     * is logged before delivery.
     */
    public void addCrashReportParam(String key, String value) {
        List<KwaiCrashReportParamsListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(mCrashParamsListeners);
        }
        Flog.d(TAG, "addCrashReportParam " + key + ":" + value);
        for (KwaiCrashReportParamsListener listener : listeners) {
            listener.addReportParam(key, value);
        }
    }

    /** Hands one analytics record to every log plugin. */
    public void report(IReportData reportData) {
        List<ILog> logs;
        synchronized (this) {
            logs = new ArrayList<>(mLogs);
        }
        for (ILog log : logs) {
            // A failing plugin is logged and skipped, so the rest still get the record.
            try {
                log.report(reportData);
            } catch (Exception e) {
                Flog.e(TAG, log.getClass().getName() + " report failed: " + e);
            }
        }
    }

    public void reportExtraData(ReportModel reportModel) {
        List<ILog> logs;
        synchronized (this) {
            logs = new ArrayList<>(mLogs);
        }
        for (ILog log : logs) {
            log.reportExtraData(reportModel);
        }
    }
}
