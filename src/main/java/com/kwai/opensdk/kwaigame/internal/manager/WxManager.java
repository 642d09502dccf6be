/*
 * One shared instance holds a single handler slot under its own lock. register fills the slot,
 * onResp empties it as it hands the answer on, and onReq and onActivityCreate pass events through
 * while leaving it in place. So each registered handler gets at most one response.
 */
package com.kwai.opensdk.kwaigame.internal.manager;

import android.app.Activity;

import com.kwai.common.internal.log.Flog;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.face.IWXHandler;
import com.kwai.opensdk.platform.PlatformManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Relays what WeChat hands WXEntryActivity to the handler waiting for it (the WeChat sign-in
 * screen). An answer goes to the handler registered last and ends its wait; the entry activity,
 * which only carries the answer, is closed once it is handed on.
 */
public class WxManager {
    private static final String TAG = "WxManager";
    private static final WxManager INSTANCE = new WxManager();

    private IWXHandler handler;

    private WxManager() {
    }

    public static WxManager getManager() {
        return INSTANCE;
    }

    /** The app's id at WeChat, from the manifest's WX_APP_ID. */
    public String getAppId() {
        return PlatformManager.getAppID(KwaiLoginType.WEIXIN);
    }

    /**
     * Replaces any earlier handler, which then receives nothing more.
     */
    public synchronized void register(IWXHandler handler) {
        this.handler = handler;
    }

    private synchronized IWXHandler current() {
        return handler;
    }

    public void onActivityCreate(Activity activity) {
        IWXHandler current = current();
        if (current != null) {
            current.onActivityCreate(activity);
        }
    }

    public void onReq(Activity activity, BaseReq req) {
        IWXHandler current = current();
        if (current != null) {
            current.onReq(activity, req);
        }
        activity.finish();
    }

    public void onResp(Activity activity, BaseResp resp) {
        IWXHandler current;
        // Reading and clearing in one locked block keeps two responses from reaching the same
        // handler.
        synchronized (this) {
            current = handler;
            handler = null;
        }
        Flog.d(TAG, "onResp type " + resp.getType() + " code " + resp.errCode + (current == null ? ", nobody waits" : ""));
        // The handler is called outside the lock, so a register from another thread is not held up
        // by it.
        if (current != null) {
            current.onResp(activity, resp);
        }
        // The entry activity is finished even when no handler is waiting.
        activity.finish();
    }
}
