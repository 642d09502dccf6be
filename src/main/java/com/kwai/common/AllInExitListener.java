/*
 * Single-method callback that the exit flow invokes once the player answers.
 */
package com.kwai.common;

/** Hears the player's answer to the exit dialog: 4001 confirm, 4002 cancel. */
public interface AllInExitListener {
    void onExit(int code);
}
