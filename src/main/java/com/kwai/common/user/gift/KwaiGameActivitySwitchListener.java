/*
 * Single boolean callback, so it can be written as a lambda.
 */
package com.kwai.common.user.gift;

/** Hears whether a game activity is switched on. */
public interface KwaiGameActivitySwitchListener {
    void onResult(boolean enable);
}
