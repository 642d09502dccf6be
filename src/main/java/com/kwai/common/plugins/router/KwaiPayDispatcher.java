/*
 * Singleton that routes a pay request to the pay plugin and stores that request's listener, which
 * is the only place the plugin can find where to send the result.
 */
package com.kwai.common.plugins.router;

import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.plugins.interfaces.IPay;

/**
 * Front door to the pay plugin. The listener of the latest pay call is kept, and the plugin reports
 * the result to it through getListener().
 */
public class KwaiPayDispatcher extends KwaiBaseDispatcher<IPay> {

    /**
     * Eager singleton; the plugin itself is still resolved afresh on each pay call.
     */
    private static final KwaiPayDispatcher sInstance = new KwaiPayDispatcher();

    private AllInPayListener mListener;

    public static KwaiPayDispatcher getInstance() {
        return sInstance;
    }

    /** Keeps the listener and hands the order to the plugin; with no plugin the listener gets 1004. */
    public void pay(PayModel payModel, AllInPayListener listener) {
        // Stored before the plugin check, so even a call that fails with no plugin replaces the
        // previous listener.
        mListener = listener;
        IPay pay = getPlugin();
        if (pay == null) {
            if (listener != null) {
                // Error code 1004 is the no-plugin answer, and the method returns right after it
                // without touching the plugin.
                listener.onError(1004, "This method does not support");
            }
            return;
        }
        pay.pay(payModel);
    }

    public AllInPayListener getListener() {
        return mListener;
    }
}
