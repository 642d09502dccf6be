/*
 * A login type that builds a main login view and a one-key view, and whose buttons both call
 * login. login requires the privacy check. If the app is installed, it sends an APP request
 * through KwaiLoginPresenter. If black-tag login is enabled, it runs an H5 GameKwaiLoginRequest.
 * Otherwise it switches the main type to phone login through KwaiLoginTypeManager. The "another
 * phone" link tries a quick phone login first and falls back to the plain phone form.
 */
package com.kwai.opensdk.kwaigame.client.login.logintype;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.view.ThrottleClickView;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginPresenter;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginView;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.GameKwaiLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.logintype.base.BaseLoginType;
import com.kwai.opensdk.kwaigame.client.login.logintype.base.BasePhoneLoginType;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

public class KwaiAppLoginType extends BaseLoginType {
    public KwaiAppLoginType(FrameView frameView) {
        super(frameView);
    }

    @Override
    public KwaiLoginType getLoginType() {
        return KwaiLoginType.APP;
    }

    @Override
    public View getMainLoginView() {
        //用来高亮隐私协议内容
        compilePolicy();
        // Inflated with no parent; the caller attaches the returned view.
        View mainLoginView = LayoutInflater.from(activity()).inflate(ResourceManager.findLayoutByName(activity(), "view_normal_login"), null);
        mCheckIV = (ImageView) mainLoginView.findViewById(ResourceManager.findIdByName(activity(), "iv_check"));
        initCheckPrivacyView();
        TextView oauthTv = (TextView) mainLoginView.findViewById(ResourceManager.findIdByName(activity(), "view_normal_login_tv"));
        oauthTv.setText(ResourceManager.getString(activity(), "kwai_opensdk_kwai_oauth_login"));

       final FrameLayout normalLoginTvContainer = mainLoginView.findViewById(ResourceManager.findIdByName(activity(), "fl_tv_container"));
        View anotherPhone = mainLoginView.findViewById(ResourceManager.findIdByName(activity(), "phone_quick_login_another_phone"));
        anotherPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Loading stays visible while the phone number is fetched, and both callbacks
                // dismiss it before changing the main login type.
                frameView().showLoading();
                final PhoneQuickLoginType phoneQuickLoginType = new PhoneQuickLoginType(frameView(), KwaiLoginType.PHONE_QUICK);
                phoneQuickLoginType.getPhoneNum(new BasePhoneLoginType.GetPhoneNumListener() {
                    @Override
                    public void onGetPhone(String phone) {
                        frameView().dismissLoading();
                        KwaiLoginTypeManager.getInstance().changeMainLoginType(phoneQuickLoginType);
                    }

                    @Override
                    public void error() {
                        frameView().dismissLoading();
                        //获取取号失败  默认跳转原生
                        PhoneLoginType phoneLoginType = new PhoneLoginType(frameView(), KwaiLoginType.PHONE);
                        KwaiLoginTypeManager.getInstance().changeMainLoginType(phoneLoginType);
                    }
                });
            }
        });

        TextView privacyPolicyTv = (TextView) mainLoginView.findViewById(ResourceManager.findIdByName(activity(), "kwai_user_proto_tip"));
        // The compilePolicy result becomes the tip text, and LinkMovementMethod lets the link
        // spans in it respond to taps.
        privacyPolicyTv.setText(compilePolicy());
        privacyPolicyTv.setMovementMethod(LinkMovementMethod.getInstance());

        // Taps on the text container run login, the same path the one-key view uses.
        ThrottleClickView.with(normalLoginTvContainer)
                .timeOut(1500).click(new ThrottleClickView.ClickListener() {
            @Override
            public void onClick(View clickView) {
                SensorsDataAutoTrackHelper.trackViewOnClick(clickView);
                login();
            }
        });

        return mainLoginView;
    }

    /**
     * 快手登录按钮图标
     */
    @Override
    public int getSubLoginBtnDrawable() {
        return ResourceManager.findDrawableByName(activity(), "kwai_third_kwai");
    }

    /**
     * 执行登录操作
     */
    @Override
    public void login() {
        // When isCheckPrivacy is false, nothing happens; this check gates all three branches
        // below.
        if (!isCheckPrivacy()) {
            return;
        }
        if (KwaiLoginTypeManager.getInstance().isKwaiAppInstall()) {
            Map<String, String> extraRecord = new HashMap<>();
            extraRecord.put("position", "1");
            Statics.logLoginShowOrClick("allin_sdk_kwai_quick_login_click", extraRecord);
            // 已安装快手，则跳转快手进行登录认证
            if ((frameView() instanceof KwaiLoginView)) {
                // Scope comes from CommonConfig; GameKwaiLoginRequest.toBundle later appends
                // BuzConfig's scope to it.
                KwaiLoginPresenter.getInstance().executeRequest(
                        new GameKwaiLoginRequest(CommonConfig.getInstance().getLoginScope(), CommonConfig.STATE, CommonConfig.TYPE, KwaiLoginType.APP),
                        activity(),
                        (KwaiLoginView) frameView()
                );
            }
        } else if (CommonConfig.getInstance().isShowBlackTagLogin()) {
            // The H5 request is executed directly rather than through the presenter, so no
            // KwaiLoginView is needed here.
            new GameKwaiLoginRequest(CommonConfig.getInstance().getLoginScope(),
                    CommonConfig.STATE, CommonConfig.TYPE, KwaiLoginType.H5).execute(activity());
        } else {
            // 未安装快手且不支持黑标登录, 则转发为手机号登录
            KwaiLoginTypeManager.getInstance().changeMainLoginType(new PhoneLoginType(frameView(), KwaiLoginType.PHONE));
        }
    }

    @Override
    public String getTxtInMainLoginType() {
        //默认显示快手登录
        return ResourceManager.getString(activity(), "kwai_opensdk_kwai_oauth_login");
    }


    /**
     * 获取快手一键登录布局
     */
    @Override
    public View getQuickLoginView() {
        // The one-key view also goes through login, so the privacy check and the choice of flow
        // match the main view.
        View oneKeyView = LayoutInflater.from(activity()).inflate(ResourceManager.findLayoutByName(activity(), "view_quick_login_kwai"), null);
        ThrottleClickView.with(oneKeyView).timeOut(1500).click(new ThrottleClickView.ClickListener() {
            @Override
            public void onClick(View clickView) {
                SensorsDataAutoTrackHelper.trackViewOnClick(clickView);
                login();
            }
        });
        return oneKeyView;
    }

}
