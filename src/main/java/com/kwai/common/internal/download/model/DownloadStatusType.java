/*
 * Fixed set of four download states carried by download reports.
 */
package com.kwai.common.internal.download.model;

/** State of a resource download the game reports to the CDN download event. */
public enum DownloadStatusType {
    DOWNLOADING, CANCELLED, FAILED, FINISHED
}
