/*
 * Provides the visitor login option: an icon, a main view with the other-phone link hidden, a
 * quick view, and login(). login() needs the privacy check, then logs the click with position "2",
 * shows the frame view's loading state, and starts a tourist login through KwaiLoginPresenter
 * using a GameTouritLoginRequest built with null.
 */
package com.kwai.opensdk.kwaigame.client.login.logintype;

import android.view.LayoutInflater;
import android.view.View;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.view.ThrottleClickView;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginPresenter;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginView;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.GameTouritLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.logintype.base.BaseLoginType;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;

public class TouristLoginType extends BaseLoginType {

    public TouristLoginType(FrameView view) {
        super(view);
    }

    @Override
    public int getSubLoginBtnDrawable() {
        return ResourceManager.findDrawableByName(activity(), "kwai_sdk_tourist");
    }

    @Override
    public KwaiLoginType getLoginType() {
        return KwaiLoginType.VISITOR;
    }
    @Override
    public View getMainLoginView() {
        View view = super.getMainLoginView();
        if (mAnotherPhoneLoginView != null) {
            mAnotherPhoneLoginView.setVisibility(View.GONE);
        }
        return view;
    }
    @Override
    public void login() {
        if (!isCheckPrivacy()) {
            return;
        }
        HashMap<String, String> statisticsParams = new HashMap<>();
        // position is fixed at "2" for every click from this class, whether it comes from the main
        // view or the quick view.
        statisticsParams.put("position", "2");
        //日志
        Statics.logLoginShowOrClick("allin_sdk_guest_login_click", statisticsParams);

        frameView().showLoading();
        // The unbraced if guards only the presenter call: showLoading above runs for any
        // FrameView, while the request is sent only when the frame view is a KwaiLoginView.
        if(frameView() instanceof KwaiLoginView)
        KwaiLoginPresenter.getInstance().executeTouriteLoginReqeuest((KwaiLoginView) frameView(),
                new GameTouritLoginRequest(null));
    }

    @Override
    public View getQuickLoginView() {
        // Inflated without a parent; a tap on any part of it calls login().
        View rootView = LayoutInflater.from(activity())
                .inflate(ResourceManager.findLayoutByName(activity(), "view_quick_login_tourist"), null);

        ThrottleClickView.with(rootView).timeOut(1500).click(new ThrottleClickView.ClickListener() {
            @Override
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                login();
            }
        });

        return rootView;
    }

    @Override
    public String getTxtInMainLoginType() {
        return "快速游戏登录";
    }
}
