/*
 * Callback registered with LogImpl to receive each crash-report key and value.
 */
package com.kwai.common.internal.log;

/** Receives each extra key/value the SDK attaches to crash reports. */
public interface KwaiCrashReportParamsListener {
    void addReportParam(String key, String value);
}
