/*
 * Event interface with one no-argument method, dispatched through KwaiEventCenter.
 */
package com.kwai.common.internal.event.event;

/** Posted when the player logs out. */
public interface LogoutEvent {
    void logout();
}
