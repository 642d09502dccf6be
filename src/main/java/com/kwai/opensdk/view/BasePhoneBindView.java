/*
 * Holds the state shared by the phone-binding screens: FrameView lifecycle plus the activity,
 * views and number that subclasses fill in. Its one piece of logic closes the flow. When the
 * in-screen phone login returns, the result is packed as a GameLoginResponse and sent as JSON to
 * the router entry in kwaiRouterCatalog, then the screen finishes.
 */
package com.kwai.opensdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.kwai.common.internal.gson.Gson;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.plugins.router.KwaiUserDispatcher;

/**
 * Base of the phone-binding screens: the activity, the inflated view and its parts, the router
 * entry the screen answers on, and the number being bound.
 */
public abstract class BasePhoneBindView extends FrameView {
    protected Activity mActivity;
    protected View mView;
    protected View mContentView;
    protected View mBacBtn;
    protected String mPhoneNum;
    /**
     * Layout name and router entry are plain protected fields, so a subclass can point the same
     * flow at another layout or catalog.
     */
    protected String rootLayout = "view_phone_bind";
    protected KwaiRouterCatalog kwaiRouterCatalog = KwaiRouterCatalog.VIEW_PHONE_BIND;

    public BasePhoneBindView(Activity activity, Bundle params) {
        super(activity, params);
        mActivity = activity;
    }

    @Override
    public void attachActivity(Activity activity) {
        // On re-attachment to a new activity, mActivity is kept current for subclasses.
        super.attachActivity(activity);
        mActivity = activity;
    }

    @Override
    public View getView() {
        return mView;
    }

    /**
     * The black-tag phone login inside the screen (request code 1000) proved the number: the
     * screen hands the current game token with the passport's service token to its caller, which
     * binds the number, and closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and empty results are ignored, leaving the screen open.
        if (requestCode != 1000 || data == null) {
            return;
        }
        GameLoginResponse response = new GameLoginResponse();
        response.setKwaiLoginType(data.getStringExtra("LOGIN_TYPE"));
        // Both tokens are read from KwaiUserDispatcher at result time; only the login type comes
        // from the returned intent.
        response.setServiceToken(KwaiUserDispatcher.getInstance().getBlackTagToken().getServiceToken());
        response.setGameToken(KwaiUserDispatcher.getInstance().getLoginGameToken());
        KwaiRouter.getInstance().get(kwaiRouterCatalog).callback(new Gson().toJson(response));
        // finish() follows the router callback, so the caller already holds the result when the
        // screen closes.
        finish();
    }

    /** Reports that the binding screen showed. */
    protected void reportPopShow() {
        Statics.logLoginShowOrClick("allin_sdk_phone_bind_popup_show");
    }
}
