/*
 * Callback contract between a Clock and its owner, consulted once per tick.
 */
package com.kwai.chat.kwailink.os.timer;

/**
 * Called when a {@link Clock} arrives. Returning true keeps the clock running for its next
 * interval; false stops it.
 */
public interface OnClockListener {
    boolean onClockArrived(Clock clock);
}
