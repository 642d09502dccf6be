/*
 * Holds the caller's state and bind response. execute() finds the Kwai OAuth scheme through
 * KwaiOauthManager and fires an ACTION_VIEW intent at it. The result is only whether the launch
 * went through.
 */
package com.kwai.opensdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.kwai.common.internal.log.Flog;
import com.kwai.opensdk.manager.KwaiOauthManager;

/**
 * Binds a Kwai account from a third-party login: opens the maker's app at its authorization
 * scheme, carrying the caller's state.
 */
public class ThirdBindRequest {

    private static final String TAG = "ThirdBindRequest";

    private final String state;
    private final IBindResponse response;

    public ThirdBindRequest(String state, IBindResponse response) {
        this.state = state;
        this.response = response;
    }

    /**
     * False when the activity is gone, no app answers the scheme, or the launch fails.
     */
    public boolean execute(Activity activity) {
        // A finishing activity is treated the same as a missing one: nothing is launched.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // When no scheme is known yet, isKwaiAppSupportAPI is called with the application context
        // before the scheme is read again; if it is still empty, the bind is not started.
        if (TextUtils.isEmpty(KwaiOauthManager.getOauthScheme())) {
            KwaiOauthManager.isKwaiAppSupportAPI(activity.getApplicationContext());
        }
        String scheme = KwaiOauthManager.getOauthScheme();
        if (TextUtils.isEmpty(scheme)) {
            Flog.e(TAG, "oauthScheme is null");
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
        intent.putExtra("state", state);
        // Any launch exception, such as no app resolving the scheme, is logged and turned into
        // false rather than thrown.
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            Flog.e(TAG, "" + e.getMessage());
            return false;
        }
    }
}
