/*
 * Fixed set of resource kinds carried by download reports.
 */
package com.kwai.common.internal.download.model;

/** Kind of resource in a CDN download report; anything else is UNKOWN. */
public enum DownloadResourceType {
    VIDEO, IMAGE, UNKOWN
}
