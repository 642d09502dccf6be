package com.kwai.common.internal.log;

import com.kwai.common.internal.report.IReportData;
import com.kwai.common.internal.report.model.ReportModel;

/** A log plugin of the SDK, and the levels the game logs at. */
public interface ILog {
    enum LogLevel {
        DEBUG, INFO, WARN, ERROR
    }

    /** Sends one analytics record. */
    void report(IReportData reportData);

    /** The game's role report (create, login, level up, ...). */
    void reportExtraData(ReportModel reportModel);
}
