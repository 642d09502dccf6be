/*
 * Builds the one-tap phone login screen: it inflates the layout, shows the number fetched for this
 * device, labels the login and other-number buttons, and turns the agreement hint into tappable
 * policy links. The base class delivers onGetPhoneNum or onGetPhoneError, and either can arrive
 * before or after getMainLoginView, so the number and hint are kept in fields and each view update
 * is guarded by a null check. Button texts can also be set from outside through the setters,
 * before or after inflation; a cached non-empty value wins over the resource default. Tapping the
 * login button calls login(), and tapping the other-number link swaps in a PhoneLoginType through
 * KwaiLoginTypeManager.
 */
package com.kwai.opensdk.kwaigame.client.login.logintype;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.view.ThrottleClickView;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginView;
import com.kwai.opensdk.kwaigame.client.login.logintype.base.BasePhoneLoginType;
import com.kwai.opensdk.view.BlackTagPhoneBindView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 手机一键登陆
 */
public class PhoneQuickLoginType extends BasePhoneLoginType {

    /**
     * Main login button; null until getMainLoginView runs, which is why setQuickLoginText checks
     * it first.
     */
    protected TextView quickLoginView;
    /**
     * Info row that is visible only when mPWFreeType is CTCC.
     */
    private LinearLayout mCTCCInfoLL;
    private TextView mPhoneNumTv;
    protected TextView anotherPhoneLoginView;
    /**
     * Number from onGetPhoneNum, kept so that a view inflated later can still show it.
     */
    private String mAutoGetPhoneNum;
    /**
     * Agreement hint with its link spans, kept for the same reason; it can also be replaced
     * through setProtocol.
     */
    private SpannableString mProtocol;
    /**
     * Type given to the constructor; it selects the button and hint strings and the type that the
     * other-number link switches to.
     */
    protected KwaiLoginType mKwaiLoginType;
    private TextView mProtocolTV;
    /**
     * Custom button texts; an empty value makes getMainLoginView fall back to a resource string.
     */
    private String quickLoginText;
    private String anotherPhoneLoginText;

    public PhoneQuickLoginType(FrameView frameView, KwaiLoginType loginType) {
        super(frameView, loginType);
        mKwaiLoginType = loginType;
    }

    @Override
    public View getMainLoginView() {
        //日志
        Statics.logLoginShowOrClick("allin_sdk_login_mobile_quicklogin_show", null);
        // Inflated with a null parent, so the returned view is not attached to anything yet.
        View rootView = LayoutInflater.from(activity()).inflate(ResourceManager.findLayoutByName(activity(), "view_phone_quick_login"), null);

        // mCheckIV is an inherited field and is assigned here, before initCheckPrivacyView runs.
        mCheckIV = (ImageView) rootView.findViewById(ResourceManager.findIdByName(activity(), "iv_check"));
        initCheckPrivacyView();
        mCTCCInfoLL = (LinearLayout) rootView.findViewById(ResourceManager.findIdByName(activity(), "ll_ctcc_info"));
        mPhoneNumTv = (TextView) rootView.findViewById(ResourceManager.findIdByName(activity(), "phone_num_tv"));
        // Covers a number that arrived through onGetPhoneNum before this view existed.
        if (!TextUtils.isEmpty(mAutoGetPhoneNum)) {
            mPhoneNumTv.setText(mAutoGetPhoneNum);
        }
        if (mPhoneNumTv != null) {
            mCTCCInfoLL.setVisibility(mPWFreeType == PWFreeType.CTCC ? View.VISIBLE : View.GONE);
        }
        quickLoginView = (TextView) rootView.findViewById(ResourceManager.findIdByName(activity(), "phone_quick_login_btn"));
        // PHONE_QUICK gets its own label; every other type, BLACK_TAG_QUICK_LOGIN included, gets
        // the generic one.
        if (TextUtils.isEmpty(quickLoginText)) {
            quickLoginText = mKwaiLoginType == KwaiLoginType.PHONE_QUICK ? ResourceManager.getString(activity(), "kwai_opensdk_phone_quick_login_kwai") : ResourceManager.getString(activity(), "kwai_opensdk_phone_quick_login");
        }
        quickLoginView.setText(quickLoginText);
        anotherPhoneLoginView = (TextView) rootView.findViewById(ResourceManager.findIdByName(activity(), "phone_quick_login_another_phone"));
        if (TextUtils.isEmpty(anotherPhoneLoginText)) {
            anotherPhoneLoginText = ResourceManager.getString(activity(), "kwai_opensdk_login_other_phone");
        }
        anotherPhoneLoginView.setText(anotherPhoneLoginText);
        // When black-tag login is off, this replaces whatever text was chosen above, even one
        // passed to setAnotherPhoneLoginText, and overwrites the cached field as well.
        if (!CommonConfig.getInstance().isShowBlackTagLogin()) {
            anotherPhoneLoginText = ResourceManager.getString(activity(), "kwai_login_another_phone_login");
            anotherPhoneLoginView.setText(anotherPhoneLoginText);
        }
        anotherPhoneLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // BLACK_TAG_QUICK_LOGIN maps to BLACK_TAG and any other type maps to PHONE; the
                // value policy is carried over only when it is non-empty.
                KwaiLoginType loginType = mKwaiLoginType == KwaiLoginType.BLACK_TAG_QUICK_LOGIN ? KwaiLoginType.BLACK_TAG : KwaiLoginType.PHONE;
                PhoneLoginType phoneLoginType = new PhoneLoginType(frameView(), loginType);
                if (!TextUtils.isEmpty(getValuePolicy())) {
                    phoneLoginType.setValuePolicy(getValuePolicy());
                }
                //日志
                Statics.logLoginShowOrClick("allin_sdk_mobile_number_login_click", null);
                KwaiLoginTypeManager.getInstance().changeMainLoginType(phoneLoginType);
            }
        });
        ThrottleClickView.with(quickLoginView).timeOut(1500).click(new ThrottleClickView.ClickListener() {
            @Override
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                login();
            }
        });
        mProtocolTV = (TextView) rootView.findViewById(ResourceManager.findIdByName(activity(), "kwai_user_proto_tip"));
        // Without LinkMovementMethod the ClickableSpans in the hint would not receive taps.
        mProtocolTV.setMovementMethod(LinkMovementMethod.getInstance());
        // Uses a hint built earlier by onGetPhoneNum or setProtocol; if there is none, the
        // layout's own text stays.
        if (mProtocol != null) {
            mProtocolTV.setText(mProtocol);
        }
        return rootView;
    }

    @Override
    protected void onGetPhoneNum(String phoneNum) {
        // The chosen template goes to String.format with one argument, the string for mPWFreeType;
        // for any other value of mPWFreeType the template is used unformatted.
        String loginHint = mKwaiLoginType == KwaiLoginType.PHONE_QUICK ?
                ResourceManager.getString(activity(), "kwai_opensdk_phone_quick_login_tip_kwai_check_privacy") :
                ResourceManager.getString(activity(), "kwai_opensdk_phone_quick_login_tip_check_privacy");
        switch (mPWFreeType) {
            case CUCC:
                loginHint = String.format(loginHint, ResourceManager.getString(activity(), "kwai_opensdk_cucc"));
                break;
            case CMCC:
                loginHint = String.format(loginHint, ResourceManager.getString(activity(), "kwai_opensdk_cmcc"));
                break;
            case CTCC:
                loginHint = String.format(loginHint, ResourceManager.getString(activity(), "kwai_opensdk_ctcc"));
                break;
            default:
                break;
        }
        // Cached before any view is touched, because the view may not be inflated yet.
        mAutoGetPhoneNum = phoneNum;
        if (mPhoneNumTv != null) {
            mPhoneNumTv.setText(phoneNum);
        }
        // The hint needs three 《…》 pairs for wrapProtocol; the last pair becomes the link for
        // mPWFreeType's policy.
        mProtocol = wrapProtocol(loginHint);
        if (mProtocolTV != null) {
            mProtocolTV.setText(mProtocol);
            mProtocolTV.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }


    /**
     * Wraps the first, second and last 《…》 pairs of loginHint in click and color spans, and each
     * span ends at the closing index plus one so the closing bracket is included. For
     * "A《B》C《D》E《F》" the spans cover 1–4, 5–8 and 9–12 (end exclusive). With only two pairs the
     * second and third spans fall on the same text, and with no brackets indexOf gives -1, which
     * setSpan rejects as a range.
     */
    public SpannableString wrapProtocol(String loginHint) {
        SpannableString protocol = new SpannableString(loginHint);
        int serviceL = loginHint.indexOf("《");
        int serviceR = loginHint.indexOf("》");
        protocol.setSpan(new ClickableSpan() {
            // The empty override keeps the default link color and underline off, so only the
            // ForegroundColorSpan styles the text.
            @Override
            public void updateDrawState(TextPaint textPaint) {
            }

            @Override
            public void onClick(View widget) {
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                //显示用户协议
                if (frameView() instanceof KwaiLoginView) {
                    ((KwaiLoginView) frameView()).gotoShowPolicy();
                }

                // Each link dispatches on the frame view's runtime type; any other FrameView
                // ignores the tap.
                if (frameView() instanceof BlackTagPhoneBindView) {
                    ((BlackTagPhoneBindView) frameView()).gotoShowPolicy();
                }
            }
        }, serviceL, serviceR + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Color span over exactly the same range as the click span above.
        protocol.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")), serviceL, serviceR + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        //隐私政策
        serviceL = loginHint.indexOf("《", serviceR);
        // Searching from serviceR skips the first pair, and searching 》 from the new serviceL
        // keeps the second pair's brackets in order.
        serviceR = loginHint.indexOf("》", serviceL);
        protocol.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
            }

            @Override
            public void onClick(View widget) {
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);

                if (frameView() instanceof KwaiLoginView) {
                    ((KwaiLoginView) frameView()).gotoShowPrivacyPolicy();
                }
                if (frameView() instanceof BlackTagPhoneBindView) {
                    ((BlackTagPhoneBindView) frameView()).gotoShowPrivacyPolicy();
                }
            }
        }, serviceL, serviceR + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        protocol.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")), serviceL, serviceR + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        //运营商协议
        int protocolL = loginHint.lastIndexOf("《");
        // lastIndexOf picks the final pair no matter how many pairs come before it.
        int protocolR = loginHint.lastIndexOf("》");
        protocol.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
            }

            @Override
            public void onClick(View widget) {
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                // mPWFreeType is read at tap time, so the link follows its current value.
                if (frameView() instanceof KwaiLoginView) {
                    ((KwaiLoginView) frameView()).gotoShowOperatorPolicy(mPWFreeType);
                }
                if (frameView() instanceof BlackTagPhoneBindView) {
                    ((BlackTagPhoneBindView) frameView()).gotoShowOperatorPolicy(mPWFreeType);
                }
            }
        }, protocolL, protocolR + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        protocol.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")), protocolL, protocolR + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return protocol;
    }

    @Override
    protected void onGetPhoneError(int errorCode, String errorMsg) {
        // Fallback hint when no number could be fetched. It has only two links, on the first and
        // last 《…》 pairs, and does not go through wrapProtocol. The result is not stored in
        // mProtocol, so a view inflated after this shows mProtocol, if set, instead.
        String loginHint = ResourceManager.getString(activity(), "kwai_opensdk_phone_num_tip_check_privacy");
        SpannableString protocol = new SpannableString(loginHint);
        int serviceL = loginHint.indexOf("《");
        int serviceR = loginHint.indexOf("》");
        protocol.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
            }

            @Override
            public void onClick(View widget) {
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                //显示用户协议
                if (frameView() instanceof KwaiLoginView) {
                    ((KwaiLoginView) frameView()).gotoShowPolicy();
                }

                if (frameView() instanceof BlackTagPhoneBindView) {
                    ((BlackTagPhoneBindView) frameView()).gotoShowPolicy();
                }
            }
        }, serviceL, serviceR + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        protocol.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")), serviceL, serviceR + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        //隐私政策
        serviceL = loginHint.lastIndexOf("《");
        serviceR = loginHint.lastIndexOf("》");
        protocol.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
            }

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
        }, serviceL, serviceR + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        protocol.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")), serviceL, serviceR + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Only a view that is already inflated is updated here.
        if (mProtocolTV != null) {
            mProtocolTV.setText(protocol);
            mProtocolTV.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    /**
     * Stores the value even when it is empty, but only pushes non-empty text to an existing view;
     * getMainLoginView later applies it only if it is non-null.
     */
    public void setProtocol(SpannableString mProtocol) {
        this.mProtocol = mProtocol;
        if (mProtocolTV != null) {
            if (!TextUtils.isEmpty(mProtocol)) {
                mProtocolTV.setText(mProtocol);
            }
        }
    }

    /**
     * Cached for a later getMainLoginView; it is applied now only if the button exists and the
     * text is non-empty.
     */
    public void setQuickLoginText(String quickLoginText) {
        this.quickLoginText = quickLoginText;
        if (quickLoginView != null) {
            if (!TextUtils.isEmpty(quickLoginText)) {
                quickLoginView.setText(quickLoginText);
            }
        }
    }

    /**
     * Cached text can still be replaced in getMainLoginView when black-tag login is off.
     */
    public void setAnotherPhoneLoginText(String anotherPhoneLoginText) {
        this.anotherPhoneLoginText = anotherPhoneLoginText;
        if (anotherPhoneLoginView != null) {
            if (!TextUtils.isEmpty(anotherPhoneLoginText)) {
                anotherPhoneLoginView.setText(anotherPhoneLoginText);
            }
        }
    }

    @Override
    public int getSubLoginBtnDrawable() {
        return ResourceManager.findDrawableByName(activity(), "kwai_sdk_phone");
    }

    @Override
    public KwaiLoginType getLoginType() {
        // Returns the constructor's type instead of a constant, so the class reports whichever
        // quick type it was built with, for example PHONE_QUICK or BLACK_TAG_QUICK_LOGIN.
        return mKwaiLoginType;
    }

    @Override
    public String getTxtInMainLoginType() {
        // Empty here, while the other login types in this package return a label.
        return "";
    }
}
