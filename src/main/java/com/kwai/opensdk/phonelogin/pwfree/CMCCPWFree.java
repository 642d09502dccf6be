/*
 * Wraps China Mobile's AuthnHelper behind BasePWFree. init stores the activity and params and
 * takes the helper. getPhoneInfo and getToken each run guard() before asking the carrier, then
 * turn its JSON answer into listener calls. release() marks the object dead and drops the activity
 * and helper. A carrier answer that arrives afterwards is ignored, so listeners hear nothing after
 * release.
 */
package com.kwai.opensdk.phonelogin.pwfree;

import android.app.Activity;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.model.PWFreeParam;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.opensdk.phonelogin.pwfree.base.BasePWFree;
import com.kwai.opensdk.phonelogin.pwfree.base.GetPhoneListener;
import com.kwai.opensdk.phonelogin.pwfree.base.GetPhoneListenerWrapper;
import com.kwai.opensdk.phonelogin.pwfree.base.GetTokenListener;
import com.kwai.opensdk.phonelogin.pwfree.base.PWAuthInfo;

import org.json.JSONObject;

/**
 * China Mobile one-click login through AuthnHelper ("103000" is its success code). The same guards
 * as the other carriers: -10011 after release(), -10010 without activity or valid params.
 */
public class CMCCPWFree implements BasePWFree {
    private static final String TAG = "CMCCPWFree";
    private static final String SUCCESS = "103000";

    private Activity mActivity;
    private PWFreeParam mPWFreeParam;
    private AuthnHelper mAuthHelper;
    /**
     * Set once by release() and never cleared, so even a later init cannot lift the -10011
     * refusal.
     */
    private boolean mHasRelease;

    @Override
    public void init(Activity activity, PWFreeParam param) {
        mActivity = activity;
        mPWFreeParam = param;
        // The helper is taken from the activity passed in; both carrier requests go through it.
        mAuthHelper = AuthnHelper.getInstance(activity);
    }

    @Override
    public PWFreeType getType() {
        return PWFreeType.CMCC;
    }

    @Override
    public PWFreeParam getParam() {
        return mPWFreeParam;
    }

    /** The error message of a failed guard, null when the carrier may be asked. */
    private String guard() {
        // Release is checked first, so a released object reports has_release even though release()
        // also nulled the activity.
        if (mHasRelease) {
            return "kwai_opensdk_pwfree_has_release";
        }
        // isInvalid() is the param's own test; any one of the three failing blocks the carrier
        // call.
        if (mActivity == null || mPWFreeParam == null || mPWFreeParam.isInvalid()) {
            return "kwai_opensdk_pwfree_param_invalid";
        }
        return null;
    }

    @Override
    public void getPhoneInfo(GetPhoneListener listener) {
        final GetPhoneListenerWrapper listenerWrapper = new GetPhoneListenerWrapper(listener);
        String failed = guard();
        if (failed != null) {
            // The message is a string resource read through the activity, so with no activity the
            // listener is never called, as after release() without a new init. from 0 marks this
            // SDK-side refusal.
            if (mActivity != null) {
                listenerWrapper.onError(getType(), 0, mHasRelease ? -10011 : -10010, ResourceManager.getString(mActivity, failed));
            }
            return;
        }
        mAuthHelper.getPhoneInfo(mPWFreeParam.getAppId(), mPWFreeParam.getAppKey(), new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject json) {
                Flog.d(TAG, "getPhoneInfo:" + json);
                if (mHasRelease) {
                    return;
                }
                // optString gives "" for a missing resultCode, which then fails the SUCCESS test
                // and parses to -10014.
                String code = json.optString("resultCode");
                if (SUCCESS.equals(code)) {
                    // On success the masked number comes from securityphone; from 1 on the error
                    // path marks the carrier as the source.
                    listenerWrapper.onSuccess(getType(), json.optString("securityphone"));
                } else {
                    listenerWrapper.onError(getType(), 1, parseCode(code), json.optString("desc"));
                }
            }
        });
    }

    @Override
    public void getToken(final GetTokenListener listener) {
        String failed = guard();
        if (failed != null) {
            if (listener != null && mActivity != null) {
                listener.onError(getType(), mHasRelease ? -10011 : -10010, ResourceManager.getString(mActivity, failed));
            }
            return;
        }
        mAuthHelper.mobileAuth(mPWFreeParam.getAppId(), mPWFreeParam.getAppKey(), new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject json) {
                Flog.d(TAG, "mobileAuth:" + json);
                // A late answer after release(), or one with no listener, is dropped; getPhoneInfo
                // checks only release because its wrapper is always built.
                if (mHasRelease || listener == null) {
                    return;
                }
                String code = json.optString("resultCode");
                if (SUCCESS.equals(code)) {
                    // The one-argument PWAuthInfo uses the carrier token as both token and access
                    // code, with expiredTime left at 0.
                    listener.onSuccess(getType(), new PWAuthInfo(json.optString("token")));
                } else {
                    listener.onError(getType(), parseCode(code), json.optString("desc"));
                }
            }
        });
    }

    /**
     * Turns the carrier's result code into an int for the listener, e.g. "200" becomes 200; an
     * empty or non-numeric code becomes -10014.
     */
    private static int parseCode(String code) {
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return -10014;
        }
    }

    @Override
    public void release() {
        // Only sets the flag and drops references; pending carrier calls are not cancelled here,
        // and their callbacks check mHasRelease instead.
        mHasRelease = true;
        mActivity = null;
        mAuthHelper = null;
    }
}
