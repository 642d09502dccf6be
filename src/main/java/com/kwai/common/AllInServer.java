package com.kwai.common;

import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.plugins.router.KwaiPayDispatcher;
import com.kwai.common.utils.ThreadUtil;

/**
 * Minimal copy (the login area owns the full class): hands a channel's pay failure to the listener
 * of the latest pay call, on the main thread.
 */
public class AllInServer {

    private static final AllInServer INSTANCE = new AllInServer();

    public static AllInServer getInstance() {
        return INSTANCE;
    }

    public void onPayFail(final int code, final String msg) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                AllInPayListener listener = KwaiPayDispatcher.getInstance().getListener();
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }
        });
    }
}
