package com.kwai.opensdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;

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
    protected String rootLayout = "view_phone_bind";
    protected KwaiRouterCatalog kwaiRouterCatalog = KwaiRouterCatalog.VIEW_PHONE_BIND;

    public BasePhoneBindView(Activity activity, Bundle params) {
        super(activity, params);
        mActivity = activity;
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        mActivity = activity;
    }

    @Override
    public View getView() {
        return mView;
    }

    /** Reports that the binding screen showed. */
    protected void reportPopShow() {
        Statics.logLoginShowOrClick("allin_sdk_phone_bind_popup_show");
    }
}
