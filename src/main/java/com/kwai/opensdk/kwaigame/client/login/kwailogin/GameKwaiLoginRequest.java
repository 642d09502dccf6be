/*
 * Starts a login on the UI thread in one of two ways: it opens an external OAuth activity through
 * a URI scheme, or it shows an in-process H5 login frame. toBundle joins the caller's scope with
 * BuzConfig's login scope. It then passes the fields to H5LoginRequest or LoginRequest, which
 * write the extras. execute calls toBundle and then either starts the external activity or adds a
 * KwaiH5LoginView to the current or a new FrameViewContainer. If starting the external activity
 * throws, callError sends an error result to the host's KwaiHandlerActivity instead.
 */
package com.kwai.opensdk.kwaigame.client.login.kwailogin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.login.KwaiH5LoginView;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.BuzConfig;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.applogin.LoginRequest;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.h5login.H5LoginRequest;
import com.kwai.opensdk.manager.KwaiOauthManager;

import java.util.HashMap;
import java.util.Map;

public class GameKwaiLoginRequest {
    private static final String TAG = "GameKwaiLoginRequest";
    private String scope;
    /**
     * Stays null when the four-argument constructor is used, in which case callError falls back to
     * "kwai.login".
     */
    private String command;
    private String state;
    private String authType;
    /**
     * Both constructors overwrite this default with the caller's value.
     */
    private KwaiLoginType loginType = KwaiLoginType.H5;

    public GameKwaiLoginRequest(String scope, String state, String authType, KwaiLoginType loginType) {
        this.scope = scope;
        this.state = state;
        this.authType = authType;
        this.loginType = loginType;
    }

    public GameKwaiLoginRequest(String scope, String state, String authType, KwaiLoginType loginType, String command) {
        this.scope = scope;
        this.state = state;
        this.authType = authType;
        this.loginType = loginType;
        this.command = command;
    }

    /**
     * Appends the configured login scope to the scope field itself, so scope "a" with configured
     * "b" becomes "a,b" and getScope returns the joined value; each further call appends again.
     * Only H5 and APP write extras, and any other login type leaves the bundle untouched.
     */
    public void toBundle(Activity activity, Bundle bundle) {
        String loginScope = BuzConfig.getLoginScope();
        scope += ",";
        scope += loginScope;

        switch (loginType) {
            case H5:
                H5LoginRequest req = new H5LoginRequest(scope, state, authType, command);
                req.toBundle(bundle);
                break;

            case APP:
                LoginRequest appReq = new LoginRequest(scope, state, authType, command);
                // APP requests also carry the calling package name, which H5 requests do not.
                appReq.setPackageName(activity.getPackageName());
                appReq.toBundle(bundle);
                break;

            default:
                break;
        }
    }

    /**
     * Posts the work to the UI thread and returns true at once, so the return value does not say
     * whether a login screen appeared; failures are only logged or reported through callError.
     */
    public boolean execute(final Activity activity) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // The activity may have closed between posting and running, so this is checked
                // inside the task rather than before posting.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                if (loginType.equals(KwaiLoginType.APP)) {
                    // When no scheme is cached, isKwaiAppSupportAPI is called once, and the second
                    // check below decides whether to continue; if the scheme is still empty, the
                    // request ends with only a log entry.
                    if (TextUtils.isEmpty(KwaiOauthManager.getOauthScheme())) {
                        KwaiOauthManager.isKwaiAppSupportAPI(activity.getApplicationContext());
                    }

                    if (TextUtils.isEmpty(KwaiOauthManager.getOauthScheme())) {
                        Log.e(TAG, "oauthScheme is null....");
                        return;
                    }

                    // The toBundle extras go on an ACTION_VIEW intent for the scheme URI, and the
                    // result returns with request code 0.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(KwaiOauthManager.getOauthScheme()));
                    Bundle bundle = new Bundle();
                    toBundle(activity, bundle);
                    intent.putExtras(bundle);

                    try {
                        if (!activity.isFinishing()) {
                            activity.startActivityForResult(intent, 0);
                            activity.overridePendingTransition(ResourceManager.findAnimByName(activity, "kwai_fade_in"), 0);
                        } else {
                            Log.e(TAG, "Please don't finish activity");
                            return;
                        }

                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "Kwai activity not found");
                        callError(activity);
                        return;

                    } catch (SecurityException e) {
                        Log.e(TAG, "" + e.getMessage());
                        callError(activity);
                        return;
                    }
                } else if (loginType.equals(KwaiLoginType.H5)) {
                    Bundle bundle = new Bundle();
                    toBundle(activity, bundle);
                    // On top of the toBundle extras, the H5 bundle marks the login type with
                    // PHONE's value.
                    bundle.putString("extra_kwai_login_type", KwaiLoginType.PHONE.value());

                    FrameView frameView = new KwaiH5LoginView(activity, bundle);
                    frameView.setRequest(1000);

                    // Reuses the current container if there is one; otherwise creates one bound to
                    // this activity.
                    FrameViewContainer frameViewContainer = FrameViewContainer.getCurrent();
                    if (frameViewContainer == null) {
                        frameViewContainer = FrameViewContainer.newInstance(activity);
                    }

                    frameViewContainer.addFrame(frameView);
                }
                // The click event is recorded after either launch path; the early returns above
                // (closed activity, empty scheme, failed start) skip it.
                Map<String, String> extraRecord = new HashMap<String, String>();
                extraRecord.put("loginType", "" + KwaiLoginType.APP.value());
                Statics.logLoginShowOrClick("allin_sdk_login_loginchanel_click", extraRecord);
            }
        });
        return true;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public KwaiLoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(KwaiLoginType loginType) {
        this.loginType = loginType;
    }

    /**
     * Sends an explicit intent to the host package's ".kwai.KwaiHandlerActivity". For package
     * "com.x" the target is "com.x.kwai.KwaiHandlerActivity", with error code -1 and the request's
     * command, or "kwai.login" when none was given. Any exception while starting it is logged and
     * swallowed.
     */
    private void callError(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            Intent i = new Intent();
            String command = TextUtils.isEmpty(this.command) ? "kwai.login" : this.command;
            i.setClassName(activity.getPackageName(), activity.getPackageName() + ".kwai.KwaiHandlerActivity");
            i.putExtra("kwai_command", command);
            i.putExtra("kwai_response_error_code", -1);
            i.putExtra("kwai_response_error_msg", " start Kwai error");
            activity.startActivity(i);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

}
