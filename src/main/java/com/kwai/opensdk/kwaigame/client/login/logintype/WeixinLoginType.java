/*
 * Supplies the Weixin option on the login screen by filling in the BaseLoginType hooks: the
 * sub-login icon, the main button text and the login action. Its main view is the base layout with
 * the alternate phone login entry hidden. Its quick view inflates a separate layout that starts
 * the same login. Login first passes the base privacy check, then asks PlatformManager whether
 * Weixin is supported, and hands off to the KwaiLoginPresenter singleton with this type's frame
 * view.
 */
package com.kwai.opensdk.kwaigame.client.login.logintype;

import android.view.LayoutInflater;
import android.view.View;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.view.ThrottleClickView;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginPresenter;
import com.kwai.opensdk.kwaigame.client.login.logintype.base.BaseLoginType;
import com.kwai.opensdk.platform.PlatformManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;

public class WeixinLoginType extends BaseLoginType{

    public WeixinLoginType(FrameView mFrameView) {
        super(mFrameView);
    }

    @Override
    public int getSubLoginBtnDrawable() {
        return ResourceManager.findDrawableByName(activity(), "kwai_sdk_third_wechat");
    }

    @Override
    public KwaiLoginType getLoginType() {
        return KwaiLoginType.WEIXIN;
    }

    @Override
    public String getTxtInMainLoginType() {
        return "微信授权登录";
    }

    @Override
    public View getMainLoginView() {
        // 微信隐藏其他登录方式
        View result = super.getMainLoginView();
        // The base call has just set this field from the inflated layout; findViewById gives null
        // when the layout has no such id, hence the check.
        if (mAnotherPhoneLoginView != null) {
            mAnotherPhoneLoginView.setVisibility(View.GONE);
        }
        return result;
    }

    @Override
    public void login() {
        // An unchecked agreement returns false after the prompt is shown, so the click ends here
        // with no event logged.
        if (isCheckPrivacy()) {
            if (PlatformManager.getInstance().isSupport(KwaiLoginType.WEIXIN, KwaiAPIFactory.getContext())) {
                KwaiLoginType loginType = KwaiLoginType.WEIXIN;
                // Sent only for clicks that get past the privacy and support checks.
                Statics.logLoginShowOrClick("allin_sdk_wechat_login_click", new HashMap<String, String>());
                KwaiLoginPresenter.getInstance().executeThirdLoginReqeuest(loginType, frameView());
            } else {
                // When the platform is unsupported, only a toast is shown and no request starts.
                ToastManager.showToast(activity(), ResourceManager.getString(activity(), "kwai_wx_login_error"));
            }
        }
    }

    @Override
    public View getQuickLoginView() {
        View view = LayoutInflater.from(activity()).inflate(ResourceManager.findLayoutByName(activity(),
                "view_quick_login_weixin"), null);
        // The whole quick view is clickable and leads to the same login() as the main button.
        ThrottleClickView.with(view).timeOut(1500).click(new ThrottleClickView.ClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                login();
            }
        });
        return view;
    }
}
