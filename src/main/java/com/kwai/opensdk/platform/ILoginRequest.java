package com.kwai.opensdk.platform;

import android.app.Activity;
import android.content.Context;

/**
 * A third-party login (QQ, WeChat, TapTap, ...), loaded by class name in PlatformManager and
 * OverseaPlatformManager; implementations need a public no-argument constructor.
 */
public interface ILoginRequest {

    /**
     * Whether the platform's app is there to log in with.
     */
    boolean appInstalled(Context context);

    /**
     * Starts the login with the platform's scope; the outcome goes to response. Returns whether
     * the login was started.
     */
    boolean execute(Activity activity, String scope, ILoginResponse response);
}
