/*
 * Holds the login type, the activity and the OAuth scope that PlatformManager.execute passes to
 * the chosen provider. The constructor picks the scope from the type, and setScope can override it
 * later.
 */
package com.kwai.opensdk.platform;

import android.app.Activity;

import com.kwai.opensdk.allin.login.KwaiLoginType;

public class ThirdLoginRequest {

    private Activity activity;
    private String state;
    /**
     * The QQ scope is the default for any login type other than QQ, WeChat or TapTap.
     */
    private String scope = CommonConstants.QQ_SCOPE;
    private KwaiLoginType loginType;

    public ThirdLoginRequest(KwaiLoginType loginType) {
        this.loginType = loginType;
        if (loginType == KwaiLoginType.QQ) {
            this.scope = CommonConstants.QQ_SCOPE;
        } else if (loginType == KwaiLoginType.WEIXIN) {
            this.scope = CommonConstants.WECHAT_SCOPE;
        } else if (loginType == KwaiLoginType.TapTap) {
            this.scope = CommonConstants.TAPTAP_SCOPE;
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public KwaiLoginType getLoginType(){
        return loginType;
    }

    public String getScope() {
        return scope;
    }

    /**
     * Must be called before PlatformManager.execute, because the provider receives exactly this
     * activity.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
