/*
 * Provides the KwaiLoginType.TapTap option in the same shape as the other third-party types: a
 * sub-button icon, a main view, a quick view and login(). The main view from BaseLoginType is
 * restyled with its own background and a leading icon on the login text, and the other-phone link
 * is hidden. login() needs both the privacy check and platform support; when the platform is
 * unsupported it returns without logging, showing a toast or calling the presenter.
 */
package com.kwai.opensdk.kwaigame.client.login.logintype;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.utils.KwaiUtil;
import com.kwai.common.view.ThrottleClickView;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginPresenter;
import com.kwai.opensdk.kwaigame.client.login.logintype.base.BaseLoginType;
import com.kwai.opensdk.platform.PlatformManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;

public class TapTapLoginType extends BaseLoginType {

    public TapTapLoginType(FrameView view) {
        super(view);
    }

    @Override
    public int getSubLoginBtnDrawable() {
        return ResourceManager.findDrawableByName(activity(), "kwai_sdk_taptap");
    }

    @Override
    public KwaiLoginType getLoginType() {
        return KwaiLoginType.TapTap;
    }

    @Override
    public View getMainLoginView() {
        View view = super.getMainLoginView();
        // Any failure while restyling, such as a missing resource, is printed and swallowed, so
        // the base view is still returned. Steps after the failure are skipped, including hiding
        // the other-phone link.
        try {
            if(loginTV != null) {
                if (loginTVContainer != null) {
                    loginTVContainer.setBackgroundResource(ResourceManager.findDrawableByName(activity(),"kwai_taptap_login_bg"));
                }
                Drawable taptapDrawable =  activity().getResources().getDrawable(ResourceManager.findDrawableByName(activity(),"kwai_main_login_taptap"));
                // setCompoundDrawables needs explicit bounds; here they are the drawable's minimum
                // size, placed at the left with 5 dp of padding.
                taptapDrawable.setBounds(0,0,taptapDrawable.getMinimumWidth(), taptapDrawable.getMinimumHeight());
                loginTV.setCompoundDrawables(taptapDrawable, null, null, null);
                loginTV.setCompoundDrawablePadding(KwaiUtil.dp2px(5));
            }
            if (mAnotherPhoneLoginView != null) {
                mAnotherPhoneLoginView.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void login() {
        if (!isCheckPrivacy()) {
            return;
        }
        boolean isSupported = PlatformManager.getInstance()
                .isSupport(KwaiLoginType.TapTap, KwaiAPIFactory.getContext());
        if (isSupported) {
            KwaiLoginType loginType = KwaiLoginType.TapTap;
            //日志
            HashMap<String, String> statisticsParams = new HashMap<>();
            Statics.logLoginShowOrClick("allin_sdk_taptap_login_click", statisticsParams);

            KwaiLoginPresenter.getInstance()
                    .executeThirdLoginReqeuest(loginType, frameView());
        }
    }

    @Override
    public View getQuickLoginView() {
        // The whole inflated root acts as the button, with the same 1500 timeout that the other
        // types use.
        View rootView = LayoutInflater.from(activity())
                .inflate(ResourceManager.findLayoutByName(activity(), "view_quick_login_taptap"),
                        null);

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
        return "登录";
    }
}
