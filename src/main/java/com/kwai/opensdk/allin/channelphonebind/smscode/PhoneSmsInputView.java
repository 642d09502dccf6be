/*
 * A verification page for a six-character SMS code sent to a phone number passed in through the
 * Bundle. The real input goes into one EditText, and afterTextChanged copies each character into
 * six inflated TextView boxes. Once six characters are present, the code goes to the listener's
 * onInputEnd together with mPhoneCodeInvalidListener; its callbacks either finish the page or
 * clear the input and reopen the keyboard. A Timer counts the resend interval down once per second
 * and enables the resend link at zero. The views exist only after attachActivity, so everything
 * that touches them depends on it having run.
 */
package com.kwai.opensdk.allin.channelphonebind.smscode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.opensdk.allin.channelphonebind.bean.BlackTagSMSCodeLogin;
import com.kwai.opensdk.allin.channelphonebind.smscode.listener.PhoneCodeInvalidListener;
import com.kwai.opensdk.allin.channelphonebind.smscode.listener.PhoneCodeListener;
import com.kwai.opensdk.allin.internal.utils.SoftKeyBoardUtils;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.internal.common.util.DensityUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PhoneSmsInputView extends FrameView implements TextWatcher, TextView.OnEditorActionListener {
    private static final String TAG = "PhoneSmsInputView";
    /**
     * These two Bundle keys are read by processParams: the phone number to display and pass on,
     * and the seconds left before a resend is allowed.
     */
    public static final String EXTRA_PHONE_NUM = "extra_phone_num";
    public static final String EXTRA_LAST_TIME = "extra_last_time";
    private final Bundle mParams;
    private View mView;
    private EditText mEditText;
    private TextView mSuccessTipTv;
    private ImageView mCloseBtn;
    private ImageView mBackBtn;
    private LinearLayout mNumberInputArea;
    private List<TextView> mTextViews = new ArrayList<>();
    private TextView mResendTv;
    private String mPhoneNumber;
    /**
     * Seconds left before a resend is allowed. It is decremented on the Timer thread and read on
     * the UI thread.
     */
    private int mLastTime;
    /**
     * Set to null whenever it is cancelled, because a cancelled Timer cannot schedule again;
     * getSendCodeTimer builds a replacement.
     */
    private Timer mSendCodeTimer = new Timer();
    private UserInputSmsCodeListener mListener;
    /**
     * The countdown start in seconds, also used as the default and restored after each successful
     * resend.
     */
    public static final int SMS_CODE_SEND_INTERVAL = 60;
    /**
     * Used as both the initial delay and the period in milliseconds, so the countdown ticks once
     * per second.
     */
    private static final int SMS_CODE_SEND_DELAY = 1000;
    /**
     * Makes the enter-code statistic fire only on the first text change of this page.
     */
    private boolean mHasStaticsInputCode = false;
    private static final int EDIT_ITEM_MARGIN = 8;
    /**
     * Affects only the mobile_login_type statistic: "1" for BLACK_TAG, "0" for anything else,
     * including null.
     */
    private KwaiLoginType mKwaiLoginType;

    /**
     * With this constructor mListener and mKwaiLoginType stay null. Close and back then only hide
     * the keyboard and finish, resend returns after logging, and a full code triggers nothing.
     */
    public PhoneSmsInputView(Activity activity, Bundle params) {
        super(activity, params);
        mParams = params;
    }

    public PhoneSmsInputView(Activity activity, Bundle params, UserInputSmsCodeListener listener,
                             KwaiLoginType kwaiLoginType) {
        super(activity, params);
        mListener = listener;
        mKwaiLoginType = kwaiLoginType;
        mParams = params;
    }

    @Override
    public void attachActivity(Activity activity) {
        // Inflation must come before processParams and initView, because initView looks up every
        // child in mView and its texts need mPhoneNumber and mLastTime.
        super.attachActivity(activity);
        mView = LayoutInflater.from(activity).inflate(
                ResourceManager.findLayoutByName(getActivity(), "kwai_channel_sms_input_view"), null);
        processParams(mParams);
        initView();
    }

    @Override
    public View getView() {
        return mView;
    }

    private void initView() {
        // init view
        mCloseBtn = mView.findViewById(ResourceManager.findIdByName(getActivity(), "close_btn"));
        mBackBtn = mView.findViewById(ResourceManager.findIdByName(getActivity(), "back_btn"));
        mNumberInputArea = mView.findViewById(ResourceManager.findIdByName(getActivity(), "number_input_area"));
        mSuccessTipTv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "send_success_tip_tv"));
        mResendTv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "resend_tv"));
        mEditText = mView.findViewById(ResourceManager.findIdByName(getActivity(), "number_input_edt"));

        // add number input item
        for (int i = 0; i < 6; i++) {
            TextView textView = (TextView) LayoutInflater.from(getActivity())
                    .inflate(ResourceManager.findLayoutByName(getActivity(), "kwai_channel_sms_input_item"), null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DensityUtil.dip2px(getActivity(), 36f),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            if (i > 0) {
                params.leftMargin = DensityUtil.dip2px(getActivity(), EDIT_ITEM_MARGIN);
            }
            mNumberInputArea.addView(textView, params);
            mTextViews.add(textView);
        }
        mEditText.addTextChangedListener(this);
        mEditText.setOnEditorActionListener(this);

        // Close and back share one handler: both notify onUserCancel, hide the keyboard and
        // finish. Each button's tag doubles as the name of its statistic event.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                if (mListener != null) {
                    mListener.onUserCancel();
                }
                hideSoftKeyBoard();
                finish();

                if (view.getTag() != null) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("mobile_login_type",
                            mKwaiLoginType == KwaiLoginType.BLACK_TAG ? "1" : "0");

                    Statics.logLoginShowOrClick("" + view.getTag(), params);
                }
            }
        };
        mCloseBtn.setTag("allin_sdk_login_enter_OTP_cancel_click");
        mBackBtn.setTag("allin_sdk_enter_OTP_return_click");
        mCloseBtn.setOnClickListener(onClickListener);
        mBackBtn.setOnClickListener(onClickListener);
        // If the phone number was missing, String.valueOf puts the text "null" into the tip
        // instead of throwing.
        mSuccessTipTv.setText(String.format(
                ResourceManager.getString(getActivity(), "kwai_channel_please_send_sms_code_success"),
                String.valueOf(mPhoneNumber)));
        // Draws the starting state before the first tick, which comes one second later; from 60
        // the text shows 60, then 59. If mLastTime starts at 0 or below, this call already cancels
        // and nulls the timer. The next line then gets a fresh timer, and its first tick cancels
        // it again.
        updateLastSendTime();
        getSendCodeTimer().schedule(getTimerTask(), SMS_CODE_SEND_DELAY, SMS_CODE_SEND_DELAY);
        mResendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                HashMap<String, String> params = new HashMap<>();
                params.put("mobile_login_type",
                        mKwaiLoginType == KwaiLoginType.BLACK_TAG ? "1" : "0");
                Statics.logLoginShowOrClick("allin_sdk_resend_OTP_click", params);

                if (mListener == null) {
                    return;
                }
                // Taps are ignored while the countdown is still above zero.
                if (mLastTime > 0) {
                    return;
                }
                mListener.onResendCode(mPhoneNumber, new PhoneCodeListener() {
                    @Override
                    public void onSendSuccess() {
                        // Restarts at 60 with no initial delay, so the first tick shows 59 at
                        // once. The old timer was nulled when it reached zero, so getSendCodeTimer
                        // builds a new one.
                        mLastTime = SMS_CODE_SEND_INTERVAL;
                        getSendCodeTimer().schedule(getTimerTask(), 0, SMS_CODE_SEND_DELAY);
                    }

                    // On failure the countdown stays at zero and the link stays enabled, so the
                    // user can tap resend again.
                    @Override
                    public void onSendFailure(int code, String msg) {

                    }
                });
            }
        });

        mEditText.requestFocus();
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftKeyBoardUtils.showSoftKeyBoard(getActivity(), mEditText);
            }
        }, 200);
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_login_type",
                mKwaiLoginType == KwaiLoginType.BLACK_TAG ? "1" : "0");
        Statics.logLoginShowOrClick("allin_sdk_enter_OTP_page_show", params);
    }

    private void hideSoftKeyBoard() {
        SoftKeyBoardUtils.hideSoftKeyBoard(getActivity(), mEditText);
    }

    @Override
    public void processParams(Bundle params) {
        if (params != null) {
            // get phone number from params
            mPhoneNumber = params.getString(EXTRA_PHONE_NUM);
            // If EXTRA_LAST_TIME is absent the full 60-second wait applies; a passed value such as
            // 25 starts the countdown at 25.
            mLastTime = params.getInt(EXTRA_LAST_TIME, SMS_CODE_SEND_INTERVAL);
        }
    }

    /**
     * Returns the live timer or makes a new one, because a java.util.Timer cannot schedule after
     * cancel.
     */
    private Timer getSendCodeTimer() {
        if (mSendCodeTimer != null) {
            return mSendCodeTimer;
        }
        mSendCodeTimer = new Timer();
        return mSendCodeTimer;
    }

    /**
     * Each call makes a new task because a TimerTask cannot be scheduled twice. The decrement runs
     * on the Timer thread, and only the view update is posted to the UI thread.
     */
    private TimerTask getTimerTask() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                mLastTime--;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateLastSendTime();
                    }
                });
            }
        };
        return timerTask;
    }

    private void updateLastSendTime() {
        // Starting from 60, the ticks show 59, 58 and so on. The tick that reaches 0 takes the
        // else branch, which enables resend and cancels the timer, so no further ticks run.
        if (mLastTime > 0) {
            mResendTv.setEnabled(false);
            mResendTv.setClickable(false);
            mResendTv.setText(
                    String.format(ResourceManager.getString(getActivity(), "kwai_channel_please_resend_sms_code"),
                            mLastTime));
        } else {
            mResendTv.setText(ResourceManager.getString(getActivity(),
                    "kwai_channel_please_resend_sms_code_now"));
            mResendTv.setEnabled(true);
            mResendTv.setClickable(true);
            // The timer may already be null if finish ran or an earlier tick reached zero.
            if (mSendCodeTimer != null) {
                mSendCodeTimer.cancel();
                mSendCodeTimer = null;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs for every change, including the setText calls in updateTextView and in onFailure, which
     * trigger this method again.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateTextView();
        checkIsInputEnd();

        if (!mHasStaticsInputCode) {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile_login_type",
                    mKwaiLoginType == KwaiLoginType.BLACK_TAG ? "1" : "0");
            Statics.logLoginShowOrClick("allin_sdk_enter_OTP_click", params);
            mHasStaticsInputCode = true;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Next action is consumed, and it calls onInputEnd if six characters are present.
        // Returning false lets other actions keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            checkIsInputEnd();
            return true;
        }
        return false;
    }

    /**
     * Keeps the boxes in step with the EditText. Eight pasted characters are cut to the first six
     * and written back. Four characters fill boxes one to four and blank boxes five and six.
     */
    private void updateTextView() {
        String data = mEditText.getText().toString();
        if (!TextUtils.isEmpty(data)) {
            if (data.length() > mTextViews.size()) {
                data = data.substring(0, mTextViews.size());
                for (int i = 0; i < mTextViews.size(); i++) {
                    mTextViews.get(i).setText("" + data.charAt(i));
                }
                mEditText.setText(data);
            } else {
                for (int i = 0; i < data.length(); i++) {
                    mTextViews.get(i).setText("" + data.charAt(i));
                }
                for (int i = data.length(); i < mTextViews.size(); i++) {
                    mTextViews.get(i).setText("");
                }
            }
        } else {
            for (TextView str : mTextViews) {
                str.setText("");
            }
        }
    }

    /**
     * Acts only at exactly six characters. The keyboard is hidden only when a listener exists;
     * without one the page just keeps waiting.
     */
    private void checkIsInputEnd() {
        String data = mEditText.getText().toString();
        if (data.length() == mTextViews.size()) {
            if (mListener != null) {
                hideSoftKeyBoard();
                mListener.onInputEnd(this, mPhoneNumber, data, mPhoneCodeInvalidListener);
            }
        }
    }

    /**
     * Passed to the listener with each submitted code. Both callbacks switch to the UI thread, so
     * the listener may report from any thread.
     */
    private PhoneCodeInvalidListener mPhoneCodeInvalidListener = new PhoneCodeInvalidListener() {
        @Override
        public void onSuccess(BlackTagSMSCodeLogin result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onVerifySuccess(result);
                    }
                    HashMap<String, String> params = new HashMap<>();
                    params.put("result", "1");
                    params.put("mobile_login_type",
                            mKwaiLoginType != KwaiLoginType.BLACK_TAG ? "0" : "1");
                    Statics.logLoginShowOrClick("allin_sdk_mobile_number_verify", params);
                    finish();
                }
            });
        }

        @Override
        public void onFailure() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // clear input data
                    mEditText.setText("");
                    for (TextView textView : mTextViews) {
                        textView.setText("");
                    }
                    HashMap<String, String> params = new HashMap<>();
                    params.put("result", "0");
                    params.put("mobile_login_type",
                            mKwaiLoginType == KwaiLoginType.BLACK_TAG ? "1" : "0");
                    Statics.logLoginShowOrClick("allin_sdk_mobile_number_verify", params);
                    // request focus
                    getView().setVisibility(View.VISIBLE);
                    // The keyboard is reopened after 200 ms so the user can type the code again.
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SoftKeyBoardUtils.showSoftKeyBoard(getActivity(), mEditText);
                        }
                    }, 200);
                    ToastManager.showToast(getActivity(),
                            ResourceManager.getString(getActivity(),
                                    "kwai_channel_please_sms_verify_error"));
                }
            });
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Detaches the input listeners and drops the box references, so later text changes no longer
     * reach updateTextView. Cancelling the timer stops countdown ticks after the page closes.
     */
    @Override
    public void finish() {
        super.finish();
        mEditText.setOnKeyListener(null);
        mEditText.removeTextChangedListener(this);
        mEditText.setOnEditorActionListener(null);
        mTextViews.clear();
        if (mSendCodeTimer != null) {
            mSendCodeTimer.cancel();
            mSendCodeTimer = null;
        }
    }

    /**
     * The countdown restarts only when onResendCode's PhoneCodeListener gets onSendSuccess. The
     * page finishes itself on a code only when onInputEnd's PhoneCodeInvalidListener gets
     * onSuccess.
     */
    public interface UserInputSmsCodeListener {
        void onUserCancel();

        void onResendCode(String number, PhoneCodeListener listener);

        void onInputEnd(PhoneSmsInputView view, String phoneNumber,
                        String code, PhoneCodeInvalidListener listener);

        void onVerifySuccess(BlackTagSMSCodeLogin result);
    }
}
