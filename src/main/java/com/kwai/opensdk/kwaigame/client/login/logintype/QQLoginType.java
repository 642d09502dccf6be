/*
 * Provides the KwaiLoginType.QQ option: a sub-button icon, the shared main view from BaseLoginType
 * with the other-phone link hidden, and a quick-login view whose tap calls login(). login() stops
 * unless isCheckPrivacy passes, then asks PlatformManager whether QQ is supported for the SDK
 * context. If it is supported, login() logs the click and hands the request to KwaiLoginPresenter
 * with the current frame view; if not, it shows an error toast.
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

public class QQLoginType extends BaseLoginType {

    public QQLoginType(FrameView view) {
        super(view);
    }

    @Override
    public int getSubLoginBtnDrawable() {
        return ResourceManager.findDrawableByName(activity(), "kwai_sdk_third_qq");
    }

    @Override
    public KwaiLoginType getLoginType() {
        return KwaiLoginType.QQ;
    }

    @Override
    public View getMainLoginView() {
        View view = super.getMainLoginView();
        // The link is hidden only when the base view provides one.
        if (mAnotherPhoneLoginView != null) {
            mAnotherPhoneLoginView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void login() {
        // Returns silently when isCheckPrivacy is false; no toast comes from this method.
        if (!isCheckPrivacy()) {
            return;
        }
        boolean isSupported = PlatformManager.getInstance().isSupport(KwaiLoginType.QQ, KwaiAPIFactory.getContext());
        if (isSupported) {
            KwaiLoginType loginType = KwaiLoginType.QQ;
            // An empty map, so the click is logged with no extra parameters.
            HashMap<String, String> statisticsParams = new HashMap<>();
            //日志
            Statics.logLoginShowOrClick("allin_sdk_QQ_login_click", statisticsParams);

            KwaiLoginPresenter.getInstance()
                    .executeThirdLoginReqeuest(loginType, frameView());
        } else {
            String text = ResourceManager.getString(activity(), "kwai_qq_login_error");
            ToastManager.showToast(activity(), text);
        }
    }

    @Override
    public View getQuickLoginView() {
        // Inflated with no parent, and the whole root acts as the tap target.
        View rootView = LayoutInflater.from(activity())
                .inflate(ResourceManager.findLayoutByName(activity(), "view_quick_login_qq"), null);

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
        return "QQ授权登录";
    }
}
