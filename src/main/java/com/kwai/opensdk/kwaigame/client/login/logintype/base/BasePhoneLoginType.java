/*
 * Provides the shared behaviour of the phone-number login types. The main view lets the user type
 * a number and move on to SMS-code login. login() either promotes this type to the main view or
 * starts the one-click flow, depending on which view getter ran last. getPhoneNum fetches the
 * device number asynchronously and stores the operator type and number on the UI thread. It then
 * tells the subclass hook and an optional listener. Each step logs a statistics event with a
 * mobile_login_type flag.
 */
package com.kwai.opensdk.kwaigame.client.login.logintype.base;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.common.view.ThrottleClickView;
import com.kwai.opensdk.BuzConfig;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.internal.utils.SoftKeyBoardUtils;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.GameKwaiLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.logintype.KwaiLoginTypeManager;
import com.kwai.opensdk.phonelogin.PhoneCodeLoginManager;
import com.kwai.opensdk.phonelogin.PhoneLoginListener;
import com.kwai.opensdk.phonelogin.phonecode.PhoneCodeListener;
import com.kwai.opensdk.phonelogin.pwfree.base.GetPhoneListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;

public abstract class BasePhoneLoginType extends BaseLoginType {
    private static final String TAG = "BasePhoneQuickLoginType";

    protected View mNextBtn;
    protected EditText mPhoneNumET;
    protected TextView mProtocolTV;
    protected PWFreeType mPWFreeType;
    /**
     * Holds only the listener from the latest getPhoneNum call; a later call replaces it, so an
     * earlier caller gets no callbacks after that.
     */
    private GetPhoneNumListener mGetPhoneNumListener;
    /**
     * Written with the number from the most recent successful getPhoneNum.
     */
    private String mAutoGetPhoneNum;
    private KwaiLoginType mKwaiLoginType;
    /**
     * Cleared only in the constructor and never in getMainLoginView, so the input-click event is
     * logged once per instance even if the view is rebuilt.
     */
    private boolean firstClickPhone = false;

    private PhoneCodeLoginManager mPhoneCodeLoginManager = new PhoneCodeLoginManager();

    /**
     * Defaults to false. getMainLoginView sets it to false and getSubLoginView or
     * getQuickLoginView set it to true; whichever ran last decides the branch in login().
     */
    private boolean isSubLoginNow;
    public BasePhoneLoginType(FrameView frame, KwaiLoginType kwaiLoginType) {
        super(frame);
        // Field initializers run after super(frame), so the manager exists and activity() from the
        // base is available here.
        mPhoneCodeLoginManager.init(activity());
        mKwaiLoginType = kwaiLoginType;
        firstClickPhone = false;
    }

    public PWFreeType getPWFreeType() {
        return mPWFreeType;
    }

    @Override
    public void login() {
        // With the privacy box unchecked nothing happens, not even the channel-click event at the
        // end.
        if (!isCheckPrivacy()) {
            return;
        }
        if (isSubLoginNow) {
            // In sub or quick mode, only PHONE with the black-tag config flag on sends an H5
            // GameKwaiLoginRequest; every other case makes this object the main login type.
            if (CommonConfig.getInstance().isShowBlackTagLogin() && this.mKwaiLoginType == KwaiLoginType.PHONE) {
                GameKwaiLoginRequest request = new GameKwaiLoginRequest(CommonConfig.getInstance().getLoginScope(), CommonConfig.STATE, CommonConfig.TYPE, KwaiLoginType.H5);
                request.execute(activity());
            } else {
            	KwaiLoginTypeManager.getInstance().changeMainLoginType(this);
			}
        } else {
            // The operator is reported only once getPhoneNum has set mPWFreeType;
            // mobile_login_type is "1" only for BLACK_TAG_QUICK_LOGIN.
            HashMap<String, String> param = new HashMap<>();
            if (getPWFreeType() != null) {
                param.put("operator", String.valueOf(getPWFreeType().getValue()));
            }
            param.put("mobile_login_type",mKwaiLoginType == KwaiLoginType.BLACK_TAG_QUICK_LOGIN?"1":"0");
            Statics.logLoginShowOrClick("allin_sdk_mobile_number_quick_login_click", param);

            // Hides the frame while the third-party view is up and shows it again when that view
            // closes.
            PhoneLoginListener phoneLoginListener = new PhoneLoginListener() {
                @Override
                public void onShowThirdView() {
                    frameView().hide();
                }
                @Override
                public void onHideThirdView() {
                    frameView().show();
                }
            };
            // Types other than these four still log their clicks but start no flow.
            if (mKwaiLoginType == KwaiLoginType.BLACK_TAG || mKwaiLoginType == KwaiLoginType.BLACK_TAG_QUICK_LOGIN) {
                //点击黑标一键登录
                KwaiLoginTypeManager.getInstance().getPhonePWFreeLoginManager().gotoBlackTagLogin(1000, BuzConfig.getLoginScope(), phoneLoginListener);
            } else if (mKwaiLoginType == KwaiLoginType.PHONE || mKwaiLoginType == KwaiLoginType.PHONE_QUICK) {
                KwaiLoginTypeManager.getInstance().getPhonePWFreeLoginManager().gotoKwaiLogin(1000, BuzConfig.getLoginScope(), phoneLoginListener);
            }
        }

		// Logged for both the sub and main branches, using the enum's string form as loginType.
		HashMap<String, String> param = new HashMap<>();
		param.put("loginType", mKwaiLoginType + "");
		Statics.logLoginShowOrClick("allin_sdk_login_loginchanel_click", param);
    }

    @Override
    public View getMainLoginView() {
        isSubLoginNow = false;
        // Inflated with no parent; the layout and every id are looked up by name through
        // ResourceManager, so the resource names must exist in the host app.
        View view = LayoutInflater.from(activity()).inflate(ResourceManager.findLayoutByName(activity(), "view_phone_login"), null);
        mNextBtn = view.findViewById(ResourceManager.findIdByName(activity(), "phone_num_next_btn"));
        mPhoneNumET = view.findViewById(ResourceManager.findIdByName(activity(), "phone_num_input_edt"));

        mPhoneNumET.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (!firstClickPhone) {
                    Statics.logLoginShowOrClick("allin_sdk_mobile_number_input_click", null);
                    firstClickPhone = true;
                }
            }
        });
        // Returning false keeps the default editor handling after the keyboard is hidden on Done.
        mPhoneNumET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    SoftKeyBoardUtils.hideSoftKeyBoard(v.getContext(), v);
                }
                return false;
            }
        });

        // The inherited check view is assigned before initCheckPrivacyView is called.
        mCheckIV = view.findViewById(ResourceManager.findIdByName(activity(),"iv_check"));
        initCheckPrivacyView();

        mProtocolTV = view.findViewById(ResourceManager.findIdByName(activity(), "kwai_user_proto_tip"));
        mProtocolTV.setText(compilePolicy());
        // LinkMovementMethod makes the spans in the compilePolicy() text clickable.
        mProtocolTV.setMovementMethod(LinkMovementMethod.getInstance());
        View mProtocolTip = view.findViewById(ResourceManager.findIdByName(activity(), "kwai_phone_login_ks_tip"));
        // The tip is visible only for PHONE and gone for every other type.
        mProtocolTip.setVisibility(mKwaiLoginType != KwaiLoginType.PHONE ? View.GONE : View.VISIBLE);

        // The throttle ignores repeat taps within 1500 ms, so one tap does not send two SMS
        // requests.
        ThrottleClickView.with(mNextBtn).timeOut(1500).click(new ThrottleClickView.ClickListener() {
            @Override
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                if (!isCheckPrivacy()) {
                    return;
                }
                frameView().dismissLoading();
                // The number is not checked here; an empty string goes on to the manager as is.
                final String phone = mPhoneNumET.getText().toString();

                HashMap<String, String> param = new HashMap<>();
                // Here mobile_login_type is "1" only for BLACK_TAG, whereas login() uses
                // BLACK_TAG_QUICK_LOGIN for the same key.
                param.put("sendHistory", mPhoneCodeLoginManager.hasSendSmsCode(phone) ? "1": "0");
                param.put("mobile_login_type",mKwaiLoginType != KwaiLoginType.BLACK_TAG?"0":"1");
                Statics.logLoginShowOrClick("allin_sdk_mobile_number_login_next_step_click", param);
                // The typed number is saved under the "kwai" key before any request is made, even
                // if sending later fails.
                PreferenceUtil.saveLastInputPhoneNum(activity(), "kwai", phone);

                final String scope = BuzConfig.getLoginScope();

                // If the manager has a code on record for this number, the code step opens
                // directly; otherwise a code is sent first, and MyPhoneCodeListener.onSendSuccess
                // opens the same step.
                if (mPhoneCodeLoginManager.hasSendSmsCode(phone)) {
                    PhoneLoginListener phoneLoginListener = new PhoneLoginListener() {
                        @Override
                        public void onShowThirdView() {
                            frameView().hide();
                        }
                        @Override
                        public void onHideThirdView() {
                            frameView().show();
                        }
                    };
                    // Only BLACK_TAG takes the black-tag path; PHONE, PHONE_QUICK and
                    // BLACK_TAG_QUICK_LOGIN all use gotoKwaiLogin.
                    if (mKwaiLoginType == KwaiLoginType.BLACK_TAG) {
                        mPhoneCodeLoginManager.gotoBlackTagLogin(1000, phone, scope, phoneLoginListener);
                    } else {
                        mPhoneCodeLoginManager.gotoKwaiLogin(1000, phone, scope, phoneLoginListener);
                    }
                } else {
                    // The phone and scope read at tap time are captured, so later edits to the
                    // field do not change the number used after the send succeeds.
                    MyPhoneCodeListener myPhoneCodeListener = new MyPhoneCodeListener(phone, scope);
                    if (mKwaiLoginType == KwaiLoginType.BLACK_TAG) {
                        mPhoneCodeLoginManager.sendBlackTagSmsCode(phone, myPhoneCodeListener);
                    } else {
                        mPhoneCodeLoginManager.sendKwaiSmsCode(phone, myPhoneCodeListener);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public View getSubLoginView() {
        // Marks sub mode so that login() switches view instead of starting the one-click flow.
        isSubLoginNow = true;
        return super.getSubLoginView();
    }

    @Override
    public View getQuickLoginView() {
        // The quick view is treated like the sub view by login().
        isSubLoginNow = true;
        return super.getQuickLoginView();
    }

    public void getPhoneNum(GetPhoneNumListener listener) {
        Log.d(TAG, "getPhoneNum");
        mGetPhoneNumListener = listener;
        KwaiLoginTypeManager.getInstance().getPhonePWFreeLoginManager().getPhoneNum(new GetPhoneListener() {
            @Override
            public void onSuccess(final PWFreeType type, final String phone) {
                // Results are posted to the UI thread before any field, subclass hook or listener
                // is touched.
                activity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "getPhoneNum->onSuccess");
                        mPWFreeType = type;
                        mAutoGetPhoneNum = phone;
                        // The subclass hook runs before the external listener, so subclass view
                        // updates are in place when the listener is told.
                        onGetPhoneNum(phone);

                        if (mGetPhoneNumListener != null) {
                            mGetPhoneNumListener.onGetPhone(phone);
                        }

                        HashMap<String, String> param = new HashMap<>();
                        param.put("result", "1");
                        if (type != null) {
                            param.put("operator", type.getValue() + "");
                        }
                        param.put("mobile_login_type",mKwaiLoginType != KwaiLoginType.BLACK_TAG_QUICK_LOGIN?"0":"1");
                        Statics.logLoginShowOrClick("allin_sdk_mobile_quick_login_get_number_result", param);
                        // Each success adds this type's login type to the manager's supported
                        // collection.
                        KwaiLoginTypeManager.getInstance().getSupportLoginType().add(getLoginType());
                    }
                });
            }

            @Override
            public void onError(final PWFreeType type, final int from, final int errorCode, final String message) {
                activity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, " getPhoneNum error type:" + type + " code:" + errorCode + " msg:" + message);
                        onGetPhoneError(errorCode, message);
                        if (mGetPhoneNumListener != null) {
                            mGetPhoneNumListener.error();
                        }
                        HashMap<String, String> param = new HashMap<>();
                        param.put("result", errorCode + "");
                        param.put("errorMsg", message);
                        if (type != null) {
                            param.put("operator", type.getValue() + "");
                        }

                        param.put("mobile_login_type", mKwaiLoginType == KwaiLoginType.BLACK_TAG_QUICK_LOGIN ? "1" : "0");
                        // from selects the event name: 0 logs the get-number result, 1 logs the
                        // operator result, and any other value logs nothing.
                        if (from == 0) {
                            Statics.logLoginShowOrClick("allin_sdk_mobile_quick_login_get_number_result", param);
                        } else if (from == 1) {
                            Statics.logLoginShowOrClick("allin_sdk_mobile_quick_login_operator_result", param);
                        }
                    }
                });
            }
        });
    }

    /**
     * Called on the UI thread from getPhoneNum's error path, before the listener's error().
     */
    protected abstract void onGetPhoneError(int errorCode, String message);

    /**
     * Called on the UI thread with the fetched number, after mPWFreeType and mAutoGetPhoneNum are
     * set.
     */
    protected abstract void onGetPhoneNum(String number);

    /**
     * Callbacks for getPhoneNum callers: onGetPhone follows onGetPhoneNum and error follows
     * onGetPhoneError, both on the UI thread.
     */
    public interface GetPhoneNumListener {
        void onGetPhone(String phoneNum);

        void error();
    }

    /**
     * Continues the next-button flow after an SMS send, opening the code step only when the send
     * succeeds.
     */
    private class MyPhoneCodeListener implements PhoneCodeListener {
        private String mPhone;
        private String mScope;

        public MyPhoneCodeListener(String phone, String scope) {
            mPhone = phone;
            mScope = scope;
        }

        @Override
        public void onSendSuccess() {
            HashMap<String, String> param = new HashMap<>();
            param.put("result", "1");
            // As in the next-button event, "1" marks only BLACK_TAG.
            param.put("mobile_login_type", mKwaiLoginType != KwaiLoginType.BLACK_TAG ? "0" : "1");
            Statics.logLoginShowOrClick("allin_sdk_mobile_number_send_code_result", param);
            PhoneLoginListener phoneLoginListener = new PhoneLoginListener() {
                @Override
                public void onShowThirdView() {
                    frameView().hide();
                }

                @Override
                public void onHideThirdView() {
                    frameView().show();
                }
            };
            // Uses the same type split and 1000 argument as the direct path at the next button.
            if (mKwaiLoginType == KwaiLoginType.BLACK_TAG) {
                mPhoneCodeLoginManager.gotoBlackTagLogin(1000, mPhone, mScope, phoneLoginListener);
            } else {
                mPhoneCodeLoginManager.gotoKwaiLogin(1000, mPhone, mScope, phoneLoginListener);
            }
        }

        @Override
        public void onSendFailure(int errorCode, String message) {
            HashMap<String, String> param = new HashMap<>();
            param.put("result", errorCode + "");
            param.put("errorMsg", message);
            Statics.logLoginShowOrClick("allin_sdk_mobile_number_send_code_result", param);
            // This entry is added after the log call, so the logged failure event carries only
            // result and errorMsg.
            param.put("mobile_login_type", mKwaiLoginType == KwaiLoginType.BLACK_TAG ? "1" : "0");
            // The server message is shown unless it is empty or errorCode is -1; for example (-1,
            // "timeout") or (5, "") both show the generic send-error string.
            if (!TextUtils.isEmpty(message) && errorCode != -1) {
                ToastManager.showToast(activity(), message);
            } else {
                ToastManager.showToast(activity(), ResourceManager.getString(activity(), "kwai_opensdk_kwai_sms_send_error"));
            }
        }
    }
}
