package com.kwai.common;

import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.plugins.router.KwaiPayDispatcher;

/**
 * Minimal copy (the login area owns the full class): hands a channel's pay failure to the listener
 * of the latest pay call.
 */
public class AllInServer {

    private static final AllInServer INSTANCE = new AllInServer();

    public static AllInServer getInstance() {
        return INSTANCE;
    }

    public void onPayFail(int code, String msg) {
        AllInPayListener listener = KwaiPayDispatcher.getInstance().getListener();
        if (listener != null) {
            listener.onError(code, msg);
        }
    }
}
