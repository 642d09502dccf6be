/*
 * Eager singleton holding one delegate: registering replaces the previous one, and passing null
 * clears it. Callers must therefore null-check getDelegate before using it.
 */
package com.kwai.common.antiaddict;

/** Holds the game's anti-addiction delegate, which the plugins report state changes to. */
public class KwaiAntiAddictionDispatcher {

    private static final KwaiAntiAddictionDispatcher sIns = new KwaiAntiAddictionDispatcher();

    private AllInAntiAddictDelegate mDelegate;

    public static KwaiAntiAddictionDispatcher getIns() {
        return sIns;
    }

    public void registerAntiAddictDelegate(AllInAntiAddictDelegate delegate) {
        mDelegate = delegate;
    }

    /** The registered delegate, or null. */
    public AllInAntiAddictDelegate getDelegate() {
        return mDelegate;
    }
}
