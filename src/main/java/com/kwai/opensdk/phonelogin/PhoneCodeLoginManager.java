/*
 * Drives the SMS-code login in two steps. sendKwaiSmsCode asks the passport to send a code and
 * remembers the numbers that succeeded. gotoKwaiLogin or gotoBlackTagLogin then pushes a
 * CodeInputView onto the current frame container, and its login button calls loginByCode. That
 * request either shows the server's error in the view or closes the view. For a black-tag login it
 * then caches the token and passes RESULT_OK to the top frame; otherwise it opens the
 * authorization web view with the passport's answer as JSON.
 */
package com.kwai.opensdk.phonelogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.mock.login.bean.MobileCodeRequestResultBean;
import com.kwai.common.mock.login.bean.MobileTokenBean;
import com.kwai.common.mock.login.request.MobileCodeRequest;
import com.kwai.common.mock.login.request.SmsCodeLoginRequest;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.login.model.BlackTagLoginToken;
import com.kwai.opensdk.allin.CommonConstant;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.phonelogin.phonecode.PhoneCodeListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Phone login by SMS code: sends the code to the number, takes the code the player types, logs in
 * at the passport, then either opens the maker's H5 authorization (gotoKwaiLogin) or hands the
 * black-tag login to the login screen as request code {@code requestCode} (gotoBlackTagLogin).
 */
public class PhoneCodeLoginManager extends BasePhoneLoginManager {
    /**
     * Every send and login request goes out with this country code; no other can be passed in.
     */
    private static final String COUNTRY_CODE = "+86";

    /** Numbers a code was sent to by this manager. */
    private final Set<String> mSentPhones = new HashSet<>();

    public boolean hasSendSmsCode(String phone) {
        // True only after a send succeeded. Failed sends and sends by other manager instances are
        // not counted, and nothing here removes a number.
        return mSentPhones.contains(phone);
    }

    public void sendKwaiSmsCode(final String phone, final PhoneCodeListener listener) {
        // The request is asynchronous: results come back through the subscriber, and the method
        // returns at once.
        KwaiHttp.ins().create(MobileCodeRequest.class)
                .requestMobileCode(ConfigTask.getPassportSID(), ConfigTask.getSMSType(), phone, COUNTRY_CODE)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<MobileCodeRequestResultBean>() {
                    @Override
                    public void onResponse(MobileCodeRequestResultBean bean) {
                        if (bean.isSuccess()) {
                            // Recorded before the listener runs, so hasSendSmsCode already answers
                            // true inside onSendSuccess.
                            mSentPhones.add(phone);
                            listener.onSendSuccess();
                        } else {
                            // A failed answer passes on the server's code and message; a transport
                            // failure uses -1 with the exception message.
                            listener.onSendFailure(bean.getResult(), bean.getError_msg());
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        listener.onSendFailure(-1, e.getMessage());
                    }
                });
    }

    /** The black-tag passport sends its codes the same way. */
    public void sendBlackTagSmsCode(String phone, PhoneCodeListener listener) {
        sendKwaiSmsCode(phone, listener);
    }

    public void gotoKwaiLogin(int requestCode, String phone, String scope, PhoneLoginListener listener) {
        // The two entry points differ only in the login type carried by the code view, which picks
        // the branch in loginByCode.
        gotoCodeLogin(KwaiLoginType.PHONE, requestCode, phone, scope, listener);
    }

    public void gotoBlackTagLogin(int requestCode, String phone, String scope, PhoneLoginListener listener) {
        gotoCodeLogin(KwaiLoginType.BLACK_TAG, requestCode, phone, scope, listener);
    }

    private void gotoCodeLogin(KwaiLoginType type, int requestCode, String phone, String scope, PhoneLoginListener listener) {
        // The base class's gotoLogin runs first. If mActivity is still null afterwards, nothing is
        // shown and the listener gets no call.
        gotoLogin(requestCode, listener);
        if (mActivity == null) {
            return;
        }
        if (listener != null) {
            // Tells the listener the login screen is covered before the code view appears;
            // onBackPressed later sends the matching onHideThirdView.
            listener.onShowThirdView();
        }
        FrameViewContainer container = FrameViewContainer.getCurrent();
        // Reuses the current container, or creates one for this activity.
        if (container == null) {
            container = FrameViewContainer.newInstance(mActivity);
        }
        // The view holds the request code, phone and scope, so loginByCode can finish the flow
        // from the view alone.
        container.addFrame(new CodeInputView(mActivity, type, requestCode, phone, scope, listener));
    }

    /** The passport login by the typed code; a wrong code keeps the view with the server's message. */
    private void loginByCode(final CodeInputView view, final String code) {
        KwaiHttp.ins().create(SmsCodeLoginRequest.class)
                .requestMobileToken(ConfigTask.getPassportSID(), view.mPhone, COUNTRY_CODE, code, "")
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<MobileTokenBean>() {
                    @Override
                    public void onResponse(MobileTokenBean bean) {
                        // Result 1 and the multi-user code both count as success; for the latter,
                        // multiUserToken and userInfos go on in the JSON.
                        if (bean.getResult() != 1 && bean.getResult() != CommonConstant.CODE_MULTI_USER_TOKEN) {
                            // The view stays open so the player can correct the code.
                            view.showError(bean.getError_msg());
                            return;
                        }
                        // The code view closes before either branch continues.
                        view.finish();
                        if (view.mType == KwaiLoginType.BLACK_TAG) {
                            BlackTagLoginToken token = new BlackTagLoginToken();
                            token.setServiceToken(bean.getServiceToken());
                            token.setUserId(String.valueOf(bean.getUserId()));
                            // The cached token is the one loginByKwai later sends as service_token
                            // for the passport channel.
                            KwaiUserDispatcher.getInstance().cacheBlackTagToken(token);
                            Intent data = new Intent();
                            data.putExtra("LOGIN_TYPE", KwaiLoginType.BLACK_TAG.value());
                            FrameView top = FrameViewContainer.getCurrent() != null ? FrameViewContainer.getCurrent().getTopFrame() : null;
                            // With no container or no frame, the result is dropped silently.
                            if (top != null) {
                                top.onActivityResult(view.mRequestCode, Activity.RESULT_OK, data);
                            }
                        } else {
                            // Any login type other than black-tag hands the passport answer to the
                            // authorization web view as JSON text.
                            showAuthWebView(view.mType, view.mRequestCode, view.mScope, toJson(bean, view.mPhone));
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Transport errors show the exception message, and the view stays open.
                        view.showError(e.getMessage());
                    }
                });
    }

    /** The passport's answer as the authorization step reads it. */
    private static String toJson(MobileTokenBean bean, String phone) {
        // The keys, including kuaishou.oauth_st for the service token, are what the authorization
        // step reads; user ids become strings.
        try {
            JSONObject json = new JSONObject();
            json.put("result", bean.getResult());
            json.put("kuaishou.oauth_st", bean.getServiceToken());
            json.put("userId", String.valueOf(bean.getUserId()));
            json.put("multiUserToken", bean.getMultiUserToken());
            json.put("phone", phone);
            json.put("countryCode", COUNTRY_CODE);
            // userInfos is added only when the passport returned a list, as with the multi-user
            // result.
            if (bean.getUserInfos() != null) {
                JSONArray users = new JSONArray();
                for (MobileTokenBean.UserInfosBean user : bean.getUserInfos()) {
                    users.put(new JSONObject().put("name", user.getName()).put("userId", String.valueOf(user.getUserId())));
                }
                json.put("userInfos", users);
            }
            return json.toString();
        } catch (JSONException e) {
            // A JSON error yields an empty object rather than failing the login.
            return "{}";
        }
    }

    /** Where the player types the SMS code sent to the number. */
    private class CodeInputView extends FrameView {
        /**
         * Request details copied from gotoCodeLogin; the widgets below are built only in
         * attachActivity.
         */
        private final KwaiLoginType mType;
        private final int mRequestCode;
        private final String mPhone;
        private final String mScope;
        private final PhoneLoginListener mListener;
        private LinearLayout mView;
        private EditText mCodeEdit;
        private TextView mErrorTv;

        CodeInputView(Activity activity, KwaiLoginType type, int requestCode, String phone, String scope, PhoneLoginListener listener) {
            // Starts with an empty Bundle; everything the view needs comes through the
            // constructor.
            super(activity, new Bundle());
            mType = type;
            mRequestCode = requestCode;
            mPhone = phone;
            mScope = scope;
            mListener = listener;
        }

        @Override
        public void attachActivity(Activity activity) {
            super.attachActivity(activity);
            // The layout is built here rather than in the constructor, so getView returns null
            // until the view is attached.
            mView = new LinearLayout(activity);
            mView.setOrientation(LinearLayout.VERTICAL);
            mView.setBackgroundColor(0xF0FFFFFF);
            mView.setPadding(60, 60, 60, 60);
            TextView tip = new TextView(activity);
            tip.setTextColor(0xFF222222);
            // The sent-tip string is a format string, filled in with the phone number.
            tip.setText(String.format(ResourceManager.getString(activity, "kwai_phone_code_sent_tip"), mPhone));
            mView.addView(tip);
            mCodeEdit = new EditText(activity);
            mCodeEdit.setHint(ResourceManager.getString(activity, "kwai_phone_code_input_hint"));
            mView.addView(mCodeEdit);
            mErrorTv = new TextView(activity);
            mErrorTv.setTextColor(0xFFD00000);
            mView.addView(mErrorTv);
            TextView login = new TextView(activity);
            login.setTextColor(0xFFFF5000);
            login.setPadding(0, 30, 0, 0);
            login.setText(ResourceManager.getString(activity, "kwai_phone_code_login"));
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Surrounding spaces are trimmed. An empty code shows the input hint as the
                    // error and sends nothing.
                    String code = mCodeEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        showError(ResourceManager.getString(getActivity(), "kwai_phone_code_input_hint"));
                        return;
                    }
                    loginByCode(CodeInputView.this, code);
                }
            });
            mView.addView(login);
        }

        void showError(String message) {
            // The message goes both to the inline label and to a toast.
            mErrorTv.setText(message);
            ToastManager.showToast(getActivity(), message);
        }

        /** Back leaves the code entry and shows the login screen again. */
        @Override
        public void onBackPressed() {
            // Closes only this view; the listener then learns the login screen is visible again.
            finish();
            if (mListener != null) {
                mListener.onHideThirdView();
            }
        }

        @Override
        public View getView() {
            return mView;
        }
    }
}
