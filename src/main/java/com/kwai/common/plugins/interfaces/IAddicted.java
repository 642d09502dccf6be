/*
 * Contract for a channel's anti-addiction plugin: the game registers a delegate once, and each
 * status sync later reports to that delegate.
 */
package com.kwai.common.plugins.interfaces;

import com.kwai.common.antiaddict.AllInAntiAddictDelegate;

/** The channel's anti-addiction plugin. */
public interface IAddicted {
    /** true: the game draws the anti-addiction prompts itself from the delegate's updates. */
    void enableCustomUI(boolean enable);

    void registerAntiAddictDelegate(AllInAntiAddictDelegate delegate);

    /** Asks for the player's current anti-addiction state, reported to the delegate. */
    void syncAntiAddictStatus();
}
