/*
 * Keeps two queues of waiting callbacks, one for the gid and one for the OAID. Registering adds a
 * callback to a queue and at once tries to answer it. onConfigSync and onSecuritySuccess retry
 * both queues, and onSecurityError fails only the gid queue. Values are read from DataUtil each
 * time, and take empties a queue under its lock before any callback runs, so each registration
 * fires at most once and outside the lock.
 */
package com.kwai.security;

import android.text.TextUtils;

import com.kuaishou.android.security.KSecurity;
import com.kuaishou.android.security.base.exception.KSException;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out the global device id (gid, given by the security SDK once it is initialised) and the
 * OAID. Callbacks wait until the value or an error is known and are called once.
 */
public class KsSecurityManager {
    private static final String TAG = "KsSecurityManager";
    public static final int ERROR_OAID_UNAVAILABLE = -1;

    private static final List<OnSecurityCallBack> GID_CALLBACKS = new ArrayList<>();
    private static final List<OnSecurityCallBack> OA_CALLBACKS = new ArrayList<>();
    /**
     * Set once the security SDK has initialised; from then on a missing OAID is answered with an
     * error instead of more waiting.
     */
    private static volatile boolean sSecurityReady = false;

    public interface OnSecurityCallBack {
        void onSuccess(String value);

        void onError(int code, String msg);
    }

    public static void registerAndRequestGid(OnSecurityCallBack callBack) {
        synchronized (GID_CALLBACKS) {
            // If the gid is already stored, the callback runs at once on the calling thread.
            GID_CALLBACKS.add(callBack);
        }
        requestGid();
    }

    public static void registerAndRequestOa(OnSecurityCallBack callBack) {
        synchronized (OA_CALLBACKS) {
            OA_CALLBACKS.add(callBack);
        }
        requestOa();
    }

    /**
     * New config may bring a stored gid or oaid: waiting callbacks are tried again.
     */
    public static void onConfigSync() {
        requestGid();
        requestOa();
    }

    /**
     * The security SDK is initialised: its id becomes the gid.
     */
    public static void onSecuritySuccess() {
        Flog.d(TAG, "onSecuritySuccess");
        sSecurityReady = true;
        String securityId = KSecurity.getSecurityId();
        // A stored gid wins, and the security id fills in only when none exists yet. It is written
        // before requestGid so that waiting callbacks receive it.
        if (TextUtils.isEmpty(DataUtil.getGlobalId()) && !TextUtils.isEmpty(securityId)) {
            DataUtil.setGlobalId(securityId);
        }
        requestGid();
        requestOa();
    }

    public static void onSecurityError(KSException e) {
        Flog.e(TAG, "onSecurityError " + e.getErrorCode() + " " + e.getMessage());
        // Only gid callbacks fail here; OAID callbacks keep waiting for a later sync or success.
        dispatchError(GID_CALLBACKS, e.getErrorCode(), e.getMessage());
    }

    private static void requestGid() {
        String gid = DataUtil.getGlobalId();
        // With no gid yet the callbacks stay queued; nothing here times them out.
        if (!TextUtils.isEmpty(gid)) {
            dispatchSuccess(GID_CALLBACKS, gid);
        }
    }

    /**
     * Without an OAID on this device, waiting callbacks get an error once the security SDK is up.
     */
    private static void requestOa() {
        String oaid = DataUtil.getOaId();
        if (!TextUtils.isEmpty(oaid)) {
            dispatchSuccess(OA_CALLBACKS, oaid);
        } else if (sSecurityReady) {
            dispatchError(OA_CALLBACKS, ERROR_OAID_UNAVAILABLE, "oaid unavailable");
        }
    }

    private static List<OnSecurityCallBack> take(List<OnSecurityCallBack> callBacks) {
        synchronized (callBacks) {
            // Copying and then clearing under the lock means a callback added during a dispatch
            // waits for the next request instead of being called or lost.
            List<OnSecurityCallBack> copy = new ArrayList<>(callBacks);
            callBacks.clear();
            return copy;
        }
    }

    private static void dispatchSuccess(List<OnSecurityCallBack> callBacks, String value) {
        for (OnSecurityCallBack callBack : take(callBacks)) {
            callBack.onSuccess(value);
        }
    }

    private static void dispatchError(List<OnSecurityCallBack> callBacks, int code, String msg) {
        for (OnSecurityCallBack callBack : take(callBacks)) {
            callBack.onError(code, msg);
        }
    }
}
