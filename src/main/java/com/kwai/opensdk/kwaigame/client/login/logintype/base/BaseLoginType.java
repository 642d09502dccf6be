/*
 * Base for each login option: subclasses supply the login action, type, icon and button text,
 * while this class builds the main, sub and quick views that call login() on click. A privacy
 * agreement checkbox guards login, but mCheckIV is only set by getMainLoginView, and before that
 * isCheckPrivacy passes. A type given a main type through setMainLoginType defers the check to it,
 * so the main view's checkbox decides. compilePolicy turns the agreement text into two colored,
 * clickable ranges that open the frame view's policy pages.
 */
package com.kwai.opensdk.kwaigame.client.login.logintype.base;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.utils.KwaiUtil;
import com.kwai.common.view.ThrottleClickView;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginView;
import com.kwai.opensdk.allin.channelphonebind.dialog.PrivacyPopWindow;
import com.kwai.opensdk.view.BlackTagPhoneBindView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;

public abstract class BaseLoginType {

    /**
     * 判断该登录方式 是否需要组装到次登录方式中
     */
    public boolean isAssembleSubLogin(){
        return true;
    }

    /**
     * 登陆
     */
    public abstract void login();

    public abstract KwaiLoginType getLoginType();

    /**
     * 获取次登陆方式的按钮Icon
     */
    public abstract int getSubLoginBtnDrawable();

    public abstract String getTxtInMainLoginType();

    /**
     * Rebound by getMainLoginView on every inflate, so they point at the newest layout.
     */
    protected TextView                      loginTV;
    protected ViewGroup                     loginTVContainer;
    protected View                          mAnotherPhoneLoginView;
    protected FrameView mFrameView;
    private PrivacyPopWindow privacyPopWindow;
    /**
     * Kept apart from the view so a newly inflated checkbox can be restored to the user's choice.
     */
    private boolean         mPrivacyChecked;
    protected ImageView     mCheckIV;
    private String          valuePolicy;
    /**
     * When set, isCheckPrivacy delegates here instead of using this object's checkbox.
     */
    private BaseLoginType mainLoginType;


    protected Activity activity() {
        return mFrameView.getActivity();
    }

    protected FrameView frameView() {
        return mFrameView;
    }

    private BaseLoginType getMainLoginType() {
        return mainLoginType;
    }

    public FrameView getFrameView() {
        return mFrameView;
    }

    public BaseLoginType(FrameView fv) {
        mFrameView = fv;
    }

   public void setMainLoginType(BaseLoginType mainLoginType) {
       this.mainLoginType = mainLoginType;
   }

    public void initCheckPrivacyView(){
        if (mCheckIV != null) {
            mCheckIV.setVisibility(View.VISIBLE);
            // Restores the saved choice, so a checkbox that was ticked stays ticked after the
            // layout is rebuilt.
            mCheckIV.setSelected(mPrivacyChecked);
            mCheckIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    boolean selected = !mCheckIV.isSelected();
                    mCheckIV.setSelected(selected);
                    mPrivacyChecked = selected;

                    // check_state is "1" after ticking and "0" after unticking.
                    final HashMap<String, String> params = new HashMap<>();
                    String checkState = mPrivacyChecked ? "1" : "0";
                    params.put("check_state", checkState);
                    SDKReport.report("allin_sdk_agreement_click", params);

                    Flog.d("BaseLoginType", "privacy check:" + mCheckIV.isSelected());
                }
            });
        }
    }

    /**
     * Inflates a new layout each call; subclasses call this first and then adjust the fields, as
     * WeixinLoginType does with mAnotherPhoneLoginView.
     */
    public View getMainLoginView(){
        View result = LayoutInflater.from(activity()).inflate(
                ResourceManager.findLayoutByName(activity(), "view_normal_login"), null);
        mCheckIV = (ImageView) result.findViewById(ResourceManager.findIdByName(activity(), "iv_check"));
        // Must follow the mCheckIV lookup, because initCheckPrivacyView skips a null checkbox.
        initCheckPrivacyView();
        loginTV = result.findViewById(ResourceManager.findIdByName(activity(), "view_normal_login_tv"));
        loginTV.setText(getTxtInMainLoginType());
        loginTVContainer = result.findViewById(ResourceManager.findIdByName(activity(), "fl_tv_container"));
        ThrottleClickView.with(loginTVContainer).timeOut(1500).click(new ThrottleClickView.ClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                login();
            }
        });

        TextView userProtoTip = result.findViewById(ResourceManager.findIdByName(activity(), "kwai_user_proto_tip"));
        userProtoTip.setText(compilePolicy());
        // Without LinkMovementMethod the ClickableSpans from compilePolicy would not receive taps.
        userProtoTip.setMovementMethod(LinkMovementMethod.getInstance());
        mAnotherPhoneLoginView = result.findViewById(ResourceManager.findIdByName(activity(), "phone_quick_login_another_phone"));
        return result;
    }

    public boolean isCheckPrivacy() {
        if(getMainLoginType() != null) {
            return getMainLoginType().isCheckPrivacy();
        }
        // Passes when there is no checkbox, when it is GONE, or when it is selected; an unselected
        // checkbox that is VISIBLE or INVISIBLE blocks login.
        if (mCheckIV != null && mCheckIV.getVisibility() != View.GONE && !mCheckIV.isSelected()) {
            try {
                int[] location = new int[2];
                mCheckIV.getLocationInWindow(location);
                if (privacyPopWindow == null) {
                    String bindHint =
                            "";
                    // Only a BlackTagPhoneBindView frame gets the extra bind hint.
                    if (mFrameView instanceof BlackTagPhoneBindView) {
                        bindHint = ResourceManager.getString(mFrameView.getActivity(), "kwai_opensdk_check_privacy_bind_hint");
                    }
                    privacyPopWindow = new PrivacyPopWindow(mFrameView.getActivity(),
                            bindHint
                    );
                    // When the checkbox leaves its window, the popup is dismissed and dropped, so
                    // the next failed check builds a new one.
                    mCheckIV.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {

                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            mCheckIV.removeOnAttachStateChangeListener(this);
                            if (privacyPopWindow != null && privacyPopWindow.isShowing()) {
                                privacyPopWindow.dismiss();
                            }
                            privacyPopWindow = null;
                        }
                    });
                }
                // Net shift is 10 dp left of the checkbox (-26 + 6 + 10 dp), and offsetY puts the
                // popup 42 dp above its top.
                int offsetX = location[0] - KwaiUtil.dp2px(26)
                        + KwaiUtil.dp2px(6)
                        + KwaiUtil.dp2px(10); // 最后一项文案离icon距离
                int offsetY = location[1] - KwaiUtil.dp2px(42);
                privacyPopWindow.showAtLocation(mFrameView.getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, offsetX, offsetY);
                privacyPopWindow.refreshDismissAction();
            } catch (Exception e) {
                e.printStackTrace();
                String hint = ResourceManager.getString(mFrameView.getActivity(), "kwai_opensdk_check_privacy_hint");
                ToastManager.showToast(mFrameView.getActivity(), hint);
            }
            return false;
        }
        return true;
    }

    /**
     * A zero drawable id leaves the icon without an image, but it still triggers login().
     */
    public View getSubLoginView(){
        ImageView result = new ImageView(mFrameView.getActivity());
        if (getSubLoginBtnDrawable() != 0) {
            result.setImageResource(getSubLoginBtnDrawable());
        }
        ThrottleClickView.with(result).timeOut(1500).click(new ThrottleClickView.ClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                login();
            }
        });
        return result;
    }

    public View getQuickLoginView(){
        return new View(activity());
    }

    /**
     * Marks two ranges, from the first 《 to the first 》 and from the last 《 to the last 》; the +1
     * includes the closing mark. Example: in "a《B》c《D》" the spans cover indexes 1–3 and 5–7. With
     * a single pair, both spans cover the same range.
     */
    protected SpannableString compilePolicy() {
        // Null or empty falls back to the string resource, which is then kept for later calls.
        if (TextUtils.isEmpty(valuePolicy)) {
            valuePolicy = ResourceManager.getString(activity(), "kwai_opensdk_phone_num_tip_check_privacy");
        }
        SpannableString result = new SpannableString(valuePolicy);
        //单独处理《用户协议》

        int userPolicyStart = valuePolicy.indexOf("《");
        int userPolicyEnd = valuePolicy.indexOf("》");
        // Opens the user agreement only on a KwaiLoginView or BlackTagPhoneBindView frame; other
        // frames get no action.
        ClickableSpan userPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                if (mFrameView instanceof KwaiLoginView) {
                    ((KwaiLoginView) mFrameView).gotoShowPolicy();
                }
                if (mFrameView instanceof BlackTagPhoneBindView) {
                    ((BlackTagPhoneBindView) mFrameView).gotoShowPolicy();
                }
            }

            // Left empty so ClickableSpan's default link color and underline are not drawn, and
            // the ForegroundColorSpan alone sets the color.
            @Override
            public void updateDrawState(TextPaint ds) {

            }
        };
        result.setSpan(userPolicySpan, userPolicyStart, userPolicyEnd + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        result.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")), userPolicyStart,
                userPolicyEnd + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        //单独处理《隐私政策》
        int secondStart = valuePolicy.lastIndexOf("《");
        int secondEnd = valuePolicy.lastIndexOf("》");
        ClickableSpan secondSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                if (mFrameView instanceof KwaiLoginView) {
                    ((KwaiLoginView) mFrameView).gotoShowPrivacyPolicy();
                }
                if (mFrameView instanceof BlackTagPhoneBindView) {
                    ((BlackTagPhoneBindView) mFrameView).gotoShowPrivacyPolicy();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {

            }
        };
        result.setSpan(secondSpan, secondStart, secondEnd + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        result.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")), secondStart,
                secondEnd + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return result;
    }

    /**
     * Takes effect the next time compilePolicy runs, which is the next getMainLoginView call.
     */
    public void setValuePolicy(String valuePolicy) {
        this.valuePolicy = valuePolicy;
    }

    public String getValuePolicy() {
        return valuePolicy;
    }
}
