/*
 * A record type the analytics plugins tell apart by its action string.
 */
package com.kwai.common.internal.report;

/** One record for the analytics plugins; the action names the event. */
public interface IReportData {
    String getAction();
}
