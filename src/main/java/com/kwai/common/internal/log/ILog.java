/*
 * Defines what a log plugin receives from LogImpl: two required analytics calls, plus optional
 * lifecycle, event, crash and login hooks that do nothing by default.
 */
package com.kwai.common.internal.log;

import android.app.Application;

import com.kwai.common.internal.report.IReportData;
import com.kwai.common.internal.report.model.ReportModel;

import java.util.Map;

/**
 * A log plugin of the SDK (crash reporter, analytics), and the levels the game logs at. A plugin
 * overrides what it serves; the rest does nothing.
 */
public interface ILog {
    /**
     * Plugins get these levels through crashLog, ordered from VERSION up to ASSERT.
     */
    enum LogLevel {
        VERSION, DEBUG, INFO, WARN, ERROR, ASSERT
    }

    /** Sends one analytics record. */
    void report(IReportData reportData);

    /** The game's role report (create, login, level up, ...). */
    void reportExtraData(ReportModel reportModel);

    /** App start, with the app's channel. */
    default void onAppCreate(Application application, String channel) {
    }

    /** Starts the plugin's SDK; with needAgreePrivacy it waits for the privacy agreement. */
    default void initSdk(boolean needAgreePrivacy) {
    }

    /** The lowest Android API level the plugin runs on. */
    default int getMinSupport() {
        // Zero lets every API level pass the check in LogImpl.onAppCreate, so a plugin must
        // override this to be skipped on older devices.
        return 0;
    }

    /**
     * Receives a game event whose values LogImpl has already turned into strings.
     */
    default void logCustom(String event, Map<String, String> params) {
    }

    default void logLogin(String event, Map<String, String> params) {
    }

    default void logPay(String event, Map<String, String> params) {
    }

    /** An uncaught exception of the app. */
    default void logException(Thread thread, Throwable throwable) {
    }

    /** An exception the SDK caught, for the given platform (404: the SDK's own). */
    default void logException(int platform, String type, String message, String stackTrace, Map<String, String> params) {
    }

    /** A line of the game's log, kept with crash reports. */
    default void crashLog(LogLevel level, String text) {
    }

    default void onLogin(String loginId) {
    }

    default void setServerUrl(String serverUrl) {
    }
}
