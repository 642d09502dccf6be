/*
 * Builds a phone-binding screen that first tries one-tap binding with the device's own number and
 * falls back to manual phone entry if the number cannot be fetched. initView inflates the layout
 * and clears the login-type stack. It then picks the quick or the plain phone login type by the
 * black-tag config flag and fills the layout_phone_bind_area container with that type's view once
 * getPhoneNum answers. The carrier reported by the quick type is kept in pwFreeType and is used
 * both to fill the agreement text and to choose the operator terms page. Back pops the login-type
 * stack, close reports a user-cancel error through the router, and wrapProtocol turns the
 * bracketed titles in the agreement text into links.
 */
package com.kwai.opensdk.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.gson.Gson;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.opensdk.allin.ResultCode;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.common.Constant;
import com.kwai.opensdk.kwaigame.client.login.logintype.KwaiLoginTypeManager;
import com.kwai.opensdk.kwaigame.client.login.logintype.PhoneQuickLoginType;
import com.kwai.opensdk.kwaigame.client.login.logintype.base.BaseLoginType;
import com.kwai.opensdk.kwaigame.client.login.logintype.base.BasePhoneLoginType;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class BlackTagPhoneBindView extends BasePhoneBindView {
    /**
     * Carrier type of the fetched number, set only in onGetPhone; on the fallback path it stays
     * null, and gotoShowOperatorPolicy then opens nothing.
     */
    private PWFreeType pwFreeType;
    public BlackTagPhoneBindView(Activity activity, Bundle params) {
        super(activity, params);
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        // Each attach rebuilds the whole view, which includes a fresh manager init and a cleared
        // type stack.
        initView();
    }

    protected void initView() {
        // The manager is initialised with the activity before the getLoginType calls below, which
        // also pass this view.
        KwaiLoginTypeManager.getInstance().init(mActivity);
        mView = LayoutInflater.from(mActivity).inflate(ResourceManager.findLayoutByName(mActivity,
                rootLayout), null);
        mContentView = mView.findViewById(ResourceManager.findIdByName(mActivity, "layout_phone_bind_content_view"));
        View closeBtn = mView.findViewById(ResourceManager.findIdByName(mActivity, "close_btn"));
        final LinearLayout phoneBindArea = (LinearLayout) mView.findViewById(
                ResourceManager.findIdByName(mActivity, "layout_phone_bind_area"));

        mBacBtn = mView.findViewById(ResourceManager.findIdByName(mActivity, "back_btn"));
        // Back restores the previous main login view from the stack; a null pop leaves the area as
        // it is. The button hides when exactly one legacy main login type remains: a count of 1
        // gives GONE, a count of 2 gives VISIBLE.
        mBacBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                BaseLoginType baseLoginType =
                        KwaiLoginTypeManager.getInstance().popTopMainLoginType();
                if (baseLoginType != null) {
                    phoneBindArea.removeAllViews();
                    phoneBindArea.addView(baseLoginType.getMainLoginView());
                }

                if (KwaiLoginTypeManager.getInstance().hasLegacyMainLoginType()) {
                    mBacBtn.setVisibility(KwaiLoginTypeManager.getInstance().getLegacyMainLoginTypeCount() == 1 ? View.GONE : View.VISIBLE);
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Closing counts as cancellation: the router entry for kwaiRouterCatalog receives
                // a JSON response with BIND_FAIL_CANCEL_BY_USER before the view finishes.
                GameLoginResponse response = new GameLoginResponse();
                response.setErrorCode(ResultCode.BIND_FAIL_CANCEL_BY_USER);
                response.setErrorMsg("bind cancel by user");
                KwaiRouter.getInstance().get(kwaiRouterCatalog).callback(new Gson().toJson(response));
                finish();
            }
        });
        // Clearing the stack first means back navigation on this screen starts empty instead of
        // returning to views pushed earlier.
        KwaiLoginTypeManager.getInstance().clearMainLoginTypeStack();
        // For either quick type the result is used as a PhoneQuickLoginType; the black-tag config
        // flag decides which type is requested.
        final PhoneQuickLoginType phoneQuickLoginType =
                (PhoneQuickLoginType) KwaiLoginTypeManager.getInstance().getLoginType(CommonConfig
                        .getInstance().isShowBlackTagLogin() ? KwaiLoginType.BLACK_TAG_QUICK_LOGIN
                        : KwaiLoginType.PHONE_QUICK, BlackTagPhoneBindView.this);
        // A loading indicator covers the wait for the number; both listener paths dismiss it
        // first.
        showLoading();
        phoneQuickLoginType.getPhoneNum(new BasePhoneLoginType.GetPhoneNumListener() {
            @Override
            public void onGetPhone(String phoneNum) {
                dismissLoading();
                mPhoneNum = phoneNum;
                View bindPhoneView = phoneQuickLoginType.getMainLoginView();
                TextView protoTextView = (TextView) bindPhoneView.findViewById(ResourceManager.findIdByName(getActivity(), "kwai_user_proto_tip"));

                String protoText = ResourceManager.getString(getActivity(), "kwai_opensdk_phone_quick_login_bind_tip_kwai");
                pwFreeType = phoneQuickLoginType.getPWFreeType();

                // The agreement template takes one format argument, the carrier name string; for a
                // carrier value not listed, the text is used as loaded.
                switch (pwFreeType) {
                    case CUCC:
                        protoText = String.format(protoText, ResourceManager.getString(getActivity(), "kwai_opensdk_cucc"));
                        break;
                    case CMCC:
                        protoText = String.format(protoText, ResourceManager.getString(getActivity(), "kwai_opensdk_cmcc"));
                        break;
                    case CTCC:
                        protoText = String.format(protoText, ResourceManager.getString(getActivity(), "kwai_opensdk_ctcc"));
                        break;
                    default:
                        break;
                }

                // The same spanned text goes to the login type and to the tip view;
                // LinkMovementMethod is what lets its ClickableSpans respond to taps.
                SpannableString spannableString =  wrapProtocol(protoText);
                phoneQuickLoginType.setProtocol(spannableString);
                phoneQuickLoginType.setQuickLoginText("本手机号一键绑定");
                phoneQuickLoginType.setAnotherPhoneLoginText("其他手机号绑定");
                phoneQuickLoginType.setValuePolicy(ResourceManager.getString(getActivity(), "kwai_opensdk_bind_phone_num_tip"));
                protoTextView.setText(spannableString);
                protoTextView.setMovementMethod(LinkMovementMethod.getInstance());
                phoneBindArea.addView(bindPhoneView, new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));

                // Adds the shown type to the manager's supported list; on both paths reportPopShow
                // runs only after the bind view is in place.
                KwaiLoginTypeManager.getInstance().getSupportLoginType()
                        .add(phoneQuickLoginType.getLoginType());
                reportPopShow();
            }

            // Fallback when the number cannot be read: a manual phone entry type, chosen by the
            // same black-tag flag, fills the area instead, and pwFreeType stays unset.
            @Override
            public void error() {
                dismissLoading();
                BaseLoginType phoneLoginType = KwaiLoginTypeManager.getInstance().getLoginType(CommonConfig
                        .getInstance().isShowBlackTagLogin() ? KwaiLoginType.BLACK_TAG
                        : KwaiLoginType.PHONE, BlackTagPhoneBindView.this);
                phoneLoginType.setValuePolicy(ResourceManager.getString(getActivity(), "kwai_opensdk_bind_phone_num_tip"));
                phoneBindArea.addView(phoneLoginType.getMainLoginView());
                KwaiLoginTypeManager.getInstance().getSupportLoginType()
                        .add(phoneLoginType.getLoginType());
                reportPopShow();
            }
        });
        // Whenever the manager switches the main type, the area is replaced with that type's view,
        // and back-button visibility is recomputed with the same one-remaining rule.
        KwaiLoginTypeManager.getInstance().setMainLoginTypeChangeListener(new KwaiLoginTypeManager.MainLoginTypeChangeListener() {
            @Override
            public void onMainLoginTypeChange(BaseLoginType mainLoginType) {
                if (KwaiLoginTypeManager.getInstance().hasLegacyMainLoginType()) {
                    mBacBtn.setVisibility(KwaiLoginTypeManager.getInstance().getLegacyMainLoginTypeCount() == 1 ? View.GONE : View.VISIBLE);
                }
                phoneBindArea.removeAllViews();
                phoneBindArea.addView(mainLoginType.getMainLoginView());
            }
        });
    }

    /**
     * Expects three titles in 《》 brackets, in this order: the first links to the user agreement,
     * the second to the privacy policy and the last to the operator terms. Each span runs from an
     * opening bracket through its closing one, hence the +1 exclusive end. Example: in
     * "a《X》b《Y》c《Z》" the spans cover indices 1 to 3, 5 to 7 and 9 to 11.
     */
    public SpannableString wrapProtocol(String protoText) {
        SpannableString spannableString = new SpannableString(protoText);

        int one = protoText.indexOf("《");
        int two = protoText.indexOf("》");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                gotoShowPolicy();
            }

            // The empty override stops the default link colour and underline from being applied,
            // so the look comes from the ForegroundColorSpan alone.
            @Override
                public void updateDrawState(TextPaint ds) {
                }
        };
        spannableString.setSpan(clickableSpan, one, two + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")), one, two + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Searching from the first closing bracket finds the next title rather than the first one
        // again.
        int three = protoText.indexOf("《", two);
        int four = protoText.indexOf("》", three);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                gotoShowPrivacyPolicy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
            }
        };
        spannableString.setSpan(clickableSpan2, three, four + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")), three, four + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);


        // The last pair is found from the end of the string, independently of the first two
        // searches.
        int fiver = protoText.lastIndexOf("《");
        int six = protoText.lastIndexOf("》");
        ClickableSpan clickableSpan3 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                // Reads pwFreeType at click time, so it sees the carrier set in onGetPhone.
                gotoShowOperatorPolicy(pwFreeType);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
            }
        };
        spannableString.setSpan(clickableSpan3, fiver, six + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")), fiver, six + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return spannableString;
    }

    public void gotoShowPolicy() {
        openWebView(ResourceManager.getString(getActivity(), "kwai_opensdk_user_proto"),
                Constant.KWAI_ABOUT_GMPOLICY);
    }

    public void gotoShowPrivacyPolicy() {
        openWebView(ResourceManager.getString(getActivity(), "kwai_opensdk_privacy_proto"),
                Constant.KWAI_PRIVACY_POLICY);
    }

    /**
     * The title is the phone protocol title template formatted with the carrier name. Each listed
     * carrier opens its own fixed terms page, and a null or unlisted type opens nothing.
     */
    public void gotoShowOperatorPolicy(PWFreeType freeType) {
        String temp = ResourceManager.getString(getActivity(), "kwai_phone_protocol_title");
        if (null != freeType) {
            switch (freeType) {
                case CUCC:
                    String title = String.format(temp, ResourceManager.getString(getActivity(), "kwai_opensdk_cucc"));
                    openWebView(title, "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true");
                    break;
                case CMCC:
                    String titleCmcc = String.format(temp, ResourceManager.getString(getActivity(), "kwai_opensdk_cmcc"));
                    openWebView(titleCmcc, "https://wap.cmpassport.com/resources/html/contract.html");
                    break;
                case CTCC:
                    String titleCtcc = String.format(temp, ResourceManager.getString(getActivity(), "kwai_opensdk_ctcc"));
                    openWebView(titleCtcc, "https://e.189.cn/sdk/agreement/detail.do?hidetop=true");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Launches the in-app web view activity and passes the title, the URL and a show-title flag
     * through the extra_ keys.
     */
    private void openWebView(String title, String url) {
        Intent intent = new Intent(getActivity(), KwaiWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_title", title);
        bundle.putString("extra_url", url);
        bundle.putBoolean("extra_need_show_title", true);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }
}
