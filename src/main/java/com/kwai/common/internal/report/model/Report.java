/*
 * Two routes for analytics: a ready LogData goes straight to LogImpl, while an event id and map go
 * to SDKReport as given, uncopied and possibly null, unlike in Statics.
 */
package com.kwai.common.internal.report.model;

import com.kwai.common.internal.log.LogImpl;
import com.kwai.common.internal.log.model.LogData;
import com.kwai.common.internal.report.SDKReport;

import java.util.Map;

/** Sends analytics records to the log plugins. */
public class Report {

    public static void report(LogData logData) {
        LogImpl.getInstance().report(logData);
    }

    /** Sends the event as a real-time task record with these parameters. */
    public static void report(String eventId, Map<String, String> params) {
        SDKReport.report(eventId, params);
    }
}
