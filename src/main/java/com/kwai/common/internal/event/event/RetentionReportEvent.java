/*
 * Event interface carrying one int retention value, dispatched through KwaiEventCenter.
 */
package com.kwai.common.internal.event.event;

/** Posted when the server reports the player's retention value. */
public interface RetentionReportEvent {
    void onReceiveRetention(int retention);
}
