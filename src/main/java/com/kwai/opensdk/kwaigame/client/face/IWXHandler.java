/*
 * Each call passes the entry activity. req and resp are typed Object, so the handler must know
 * their WeChat types.
 */
package com.kwai.opensdk.kwaigame.client.face;

import android.app.Activity;

/**
 * Hears what WeChat hands the app's WXEntryActivity (registered with WxManager): its requests, its
 * answers (a sign-in code, a share result) and the entry activity's creation.
 */
public interface IWXHandler {
    void onResp(Activity activity, Object resp);

    void onReq(Activity activity, Object req);

    void onActivityCreate(Activity activity);
}
