/*
 * Event interface dispatched through KwaiEventCenter with the spent amount as a double.
 */
package com.kwai.common.internal.event.event;

/** Posted when the game reports an amount the player spent. */
public interface GamePurchaseEvent {
    void gameConsumption(double consumption);
}
