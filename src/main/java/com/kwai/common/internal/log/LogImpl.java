package com.kwai.common.internal.log;

import com.kwai.common.internal.report.IReportData;
import com.kwai.common.internal.report.model.ReportModel;

import java.util.ArrayList;
import java.util.List;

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
        if (log != null && !mLogs.contains(log)) {
            mLogs.add(log);
        }
    }

    public synchronized void registerCrashReportParamsListener(KwaiCrashReportParamsListener listener) {
        if (listener != null) {
            mCrashParamsListeners.add(listener);
        }
    }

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
