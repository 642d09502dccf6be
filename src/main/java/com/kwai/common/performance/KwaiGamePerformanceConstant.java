/*
 * Holds the scene action strings; reportScene acts on enter and quit, while loaded is only
 * forwarded.
 */
package com.kwai.common.performance;

public class KwaiGamePerformanceConstant {
    static public final String KwaiGamePerformanceReportSceneActionEnter = "enter";
    static public final String KwaiGamePerformanceReportSceneActionLoaded = "loaded";
    static public final String KwaiGamePerformanceReportSceneActionQuit = "quit";
}
