/*
 * Single callback method that receives the whole AddictionInfo on each update.
 */
package com.kwai.common.antiaddict;

/** Told each time the player's anti-addiction state is (re)read. */
public interface AllInAntiAddictDelegate {
    void didAddictInfoUpdate(AddictionInfo addictionInfo);
}
