/*
 * Singleton that fans failures out. Login failures go to TaskDespatchManager and then to the user
 * listener held by KwaiUserDispatcher, while pay failures go only to KwaiPayDispatcher's listener.
 * Each failure is logged first, and when no listener is set the error goes no further than the
 * log.
 */
package com.kwai.common;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.plugins.router.KwaiPayDispatcher;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllInUserListener;

/**
 * Hands failures the SDK's own flows hit outside a request (a multi-device logout, a broken pay
 * order) to the game's listeners and the login tasks.
 */
public class AllInServer {
    private static final String TAG = "AllInServer";
    private static final AllInServer INSTANCE = new AllInServer();

    private AllInServer() {
    }

    public static AllInServer getInstance() {
        return INSTANCE;
    }

    public void onLoginFail(int code, String msg) {
        Flog.d(TAG, "onLoginFail " + code + " " + msg);
        // Pending login tasks hear the failure before the game's listener does.
        TaskDespatchManager.onLoginFail(code, msg);
        AllInUserListener listener = KwaiUserDispatcher.getInstance().getListener();
        if (listener != null) {
            listener.onError(code, msg);
        }
    }

    public void onPayFail(int code, String msg) {
        Flog.d(TAG, "onPayFail " + code + " " + msg);
        AllInPayListener listener = KwaiPayDispatcher.getInstance().getListener();
        if (listener != null) {
            listener.onError(code, msg);
        }
    }
}
