/*
 * Shows a frame where the user binds a phone number. The user types a number, accepts the privacy
 * terms, and requests an SMS code. The code is then entered in a second frame, and the login token
 * it yields is sent to the bind request. Every outcome, including cancel, is returned to the
 * caller as a result-code JSON through the router entry for the phone-bind view. Above the form, a
 * list of gift rewards is loaded with loading, loaded and failed states and a retry. A per-number
 * map of last successful send times lets Next skip re-sending within 60 seconds and gives the code
 * page its remaining countdown.
 */
package com.kwai.opensdk.allin.channelphonebind.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.user.baan.UserGiftConfigBean;
import com.kwai.common.utils.BitmapUtil;
import com.kwai.common.utils.KwaiUtil;
import com.kwai.common.view.ThrottleClickView;
import com.kwai.common.view.TipDialog;
import com.kwai.opensdk.allin.ResultCode;
import com.kwai.opensdk.allin.channelphonebind.ChannelPhoneBindImpl;
import com.kwai.opensdk.allin.channelphonebind.bean.BindRequestResult;
import com.kwai.opensdk.allin.channelphonebind.bean.BlackTagSMSCodeLogin;
import com.kwai.opensdk.allin.channelphonebind.bean.BlackTagSMSCodeResult;
import com.kwai.opensdk.allin.channelphonebind.dialog.PrivacyPopWindow;
import com.kwai.opensdk.allin.channelphonebind.model.ChannelBindModel;
import com.kwai.opensdk.allin.channelphonebind.smscode.PhoneSmsInputView;
import com.kwai.opensdk.allin.channelphonebind.smscode.listener.PhoneCodeInvalidListener;
import com.kwai.opensdk.allin.channelphonebind.smscode.listener.PhoneCodeListener;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Nothing is built in the constructor; all views are created in attachActivity, so the fields
 * below stay null until the frame is attached.
 */
public class KwaiChannelBindView extends FrameView {
    private static final String TAG = KwaiChannelBindView.class.getSimpleName();
    protected View mNextBtn;
    protected EditText mPhoneNumET;
    /**
     * Keyed by the exact text of the phone field and holding System.currentTimeMillis() from the
     * moment a send succeeded; entries are only added or overwritten, so whether a code is still
     * fresh is judged by hasSendSmsCode's 60 second window rather than by removal.
     */
    private Map<String, Long> mLastSendSuccessCodeTimes = new HashMap<>();
    private Activity mActivity;
    private View mRootView;
    /**
     * Mirrors the selected state of mCheckIV after each tap; isCheckPrivacy reads the view's
     * selection, not this field.
     */
    private boolean mPrivacyChecked;
    protected ImageView mCheckIV;
    protected TextView mProtocolTV;
    private LinearLayout giftLayout;
    private TextView giftValueTV;
    private View giftLoadingLayout;
    private View giftLoadFailLayout;
    private View giftRootLayout;

    public KwaiChannelBindView(Activity activity, Bundle bundle) {
        super(activity, bundle);
    }

    @Override
    public void attachActivity(Activity activity) {
        // Order matters here: initView must run before requestGift, because requestGift
        // immediately posts a state change that touches the gift views found by initGiftView.
        super.attachActivity(activity);

        mActivity = activity;
        initView();

        requestGift();
        reportPopShow();
    }

    /**
     * Protected so a subclass can replace the popup-show event; the login type value comes from
     * the shared static in ChannelPhoneBindImpl at the moment of showing.
     */
    protected void reportPopShow() {
        Map<String, String> statKeyMap = new HashMap<>();
        statKeyMap.put("loginActionType", "1");
        statKeyMap.put("reward", "1");
        statKeyMap.put("loginType", ChannelPhoneBindImpl.LOGIN_TYPE.value());
        Statics.logLoginShowOrClick("allin_sdk_login_popup_show", statKeyMap);
    }

    private void initView() {
        // Inflated without a parent; the frame hands this root out through getView.
        mRootView =
                LayoutInflater.from(mActivity)
                        .inflate(ResourceManager.findLayoutByName(mActivity,
                                "kwai_channel_phone_bind_layout"),
                                null);
        mRootView
                .findViewById(ResourceManager.findIdByName(mActivity,
                        "close_btn"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        // Closing reports BIND_FAIL_CANCEL_BY_USER to the router caller before
                        // finishing, so the caller gets a result even when the user backs out.
                        KwaiRouter.getInstance()
                                .get(KwaiRouterCatalog.VIEW_CHANNEL_PHONE_BIND)
                                .callback(ChannelBindModel.getInstance()
                                        .getPhoneBindResultJSON(
                                                ResultCode.BIND_FAIL_CANCEL_BY_USER,
                                                "bind cancel by user"));

                        finish();
                    }
                });

        mNextBtn = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "phone_num_next_btn"));
        ThrottleClickView.with(mNextBtn).timeOut(1500).click(
                new ThrottleClickView.ClickListener() {
                    @Override
                    public void onClick(View view) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        // Without accepted terms, isCheckPrivacy shows the hint popup and returns
                        // false, so nothing is logged or sent.
                        if (!isCheckPrivacy()) {
                            return;
                        }

                        // The raw field text is used with no format check; it is both the request
                        // parameter and the key into mLastSendSuccessCodeTimes, so "123" and "123
                        // " count as different numbers.
                        final String phoneNum = mPhoneNumET.getText().toString();

                        Map<String, String> statKeyMap = new HashMap<>();
                        statKeyMap.put("sendHistory", hasSendSmsCode(phoneNum) ? "1" : "0");
                        statKeyMap.put("mobile_login_type", ChannelPhoneBindImpl.LOGIN_TYPE == KwaiLoginType.BLACK_TAG ? "1" : "0");

                        Statics.logLoginShowOrClick("allin_sdk_mobile_number_login_next_step_click", statKeyMap);

                        // A successful send for this exact number less than 60 seconds ago reopens
                        // the code page without a new request; the countdown there is derived from
                        // the stored send time.
                        if (hasSendSmsCode(phoneNum)) {
                            // 验证码已发送，直接进入到验证码输入页面
                            showSMSCodeInputView(phoneNum);
                        } else {
                            // 将验证码发往手机，并进入验证码输入页面
                            requestVerifyCode(phoneNum, new PhoneCodeListener() {
                                @Override
                                public void onSendSuccess() {
                                    showSMSCodeInputView(phoneNum);
                                }

                                // Left empty because requestVerifyCode has already reported the
                                // error and shown a toast; the user simply stays on the number
                                // page.
                                @Override
                                public void onSendFailure(int result, String msg) {
                                }
                            });
                        }
                    }
                });

        // The button starts dimmed and not clickable; the watcher below turns it on once the field
        // has text.
        mNextBtn.setAlpha(0.5f); // 输入之后，可点击
        mNextBtn.setClickable(false);

        mPhoneNumET =
                (EditText) mRootView.findViewById(ResourceManager
                        .findIdByName(mActivity, "phone_num_input_edt"));
        mPhoneNumET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables the button, including spaces only; emptying the field
                // disables it again.
                if (s == null || TextUtils.isEmpty(s.toString())) {
                    mNextBtn.setAlpha(0.5f);
                    mNextBtn.setClickable(false);
                } else {
                    mNextBtn.setAlpha(1.0f); // 输入之后，可点击
                    mNextBtn.setClickable(true);
                }
            }
        });

        mCheckIV = (ImageView) mRootView
                .findViewById(ResourceManager.findIdByName(
                        mActivity, "iv_check"));
        mCheckIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The new state is the inverse of the view's current selection, so the field and
                // the view always end up equal.
                mPrivacyChecked = !mCheckIV.isSelected();
                mCheckIV.setSelected(mPrivacyChecked);

                Map<String, String> statKeyMap = new HashMap<>();
                statKeyMap.put("check_state", mPrivacyChecked ? "1" : "0");

                SDKReport.report("allin_sdk_agreement_click", statKeyMap);

                Flog.d("BaseLoginType", "privacy check:" + mCheckIV.isSelected());
            }
        });

        mProtocolTV = mRootView.findViewById(ResourceManager.findIdByName(mActivity,
                "kwai_user_proto_tip"));
        setPrivacy(mProtocolTV);

        // Gift views are looked up last; requestGift, called right after initView, depends on
        // them.
        initGiftView();
    }

    /**
     * 验证码请求
     *
     * @param phoneNum
     */
    private void requestVerifyCode(final String phoneNum, final PhoneCodeListener listener) {
        // Every path below, server response or network failure, calls dismissLoading, so the
        // loading indicator is always paired.
        showLoading();
        ChannelBindModel.getInstance().requestBlackTagSMSCode(phoneNum, new KwaiHttp.KwaiHttpSubscriber<BlackTagSMSCodeResult>() {
            @Override
            public void onResponse(BlackTagSMSCodeResult blackTagSMSCodeResult) {
                dismissLoading();
                if (blackTagSMSCodeResult.isSuccess()) {
                    Map<String, String> statKeyMap = new HashMap<>();
                    statKeyMap.put("result", "1");
                    statKeyMap.put("mobile_login_type", ChannelPhoneBindImpl.LOGIN_TYPE == KwaiLoginType.BLACK_TAG ? "1" : "0");

                    Statics.logLoginShowOrClick("allin_sdk_mobile_number_send_code_result", statKeyMap);

                    // Stored before the listener runs, so showSMSCodeInputView, called from
                    // onSendSuccess, finds a fresh time and computes a full countdown of about 60.
                    mLastSendSuccessCodeTimes.put(phoneNum, System.currentTimeMillis());
                    if (listener != null) {
                        listener.onSendSuccess();
                    }
                } else {
                    // The server result code and message are reported, the message is shown as a
                    // toast (or a default text when empty), and the same values go to the
                    // listener.
                    reportSMSCodeError(blackTagSMSCodeResult.getResult() + "", blackTagSMSCodeResult.getError_msg());
                    sendSMSCodeError(blackTagSMSCodeResult.getError_msg());
                    if (listener != null) {
                        listener.onSendFailure(blackTagSMSCodeResult.getResult(), blackTagSMSCodeResult.getError_msg());
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                dismissLoading();
                // A transport failure is reported as result "-1" and passes an empty message, so
                // sendSMSCodeError falls back to the localized default text.
                reportSMSCodeError("-1", e.getMessage());
                sendSMSCodeError("");
                if (listener != null) {
                    listener.onSendFailure(-1, "");
                }
            }
        });
    }

    /**
     * Uses the same event name as a successful send; the two are told apart only by the result
     * value, "1" on success.
     */
    private void reportSMSCodeError(String result, String errorMsg) {
        Map<String, String> statKeyMap = new HashMap<>();
        statKeyMap.put("result", result + "");
        statKeyMap.put("errorMsg", errorMsg);
        statKeyMap.put("mobile_login_type", ChannelPhoneBindImpl.LOGIN_TYPE == KwaiLoginType.BLACK_TAG ? "1" : "0");

        Statics.logLoginShowOrClick("allin_sdk_mobile_number_send_code_result", statKeyMap);
    }

    /**
     * 添加进入输入短信的页面
     *
     * @param phoneNum
     */
    private void showSMSCodeInputView(String phoneNum) {
        Bundle bundle = new Bundle();

        // Remaining countdown in whole seconds: for a send 25.9 s ago, (now - last) / 1000
        // truncates to 25, giving 60 - 25 = 35; with no stored time the full 60 is used.
        Long lastSendTime = mLastSendSuccessCodeTimes.get(phoneNum);
        if (lastSendTime == null) {
            bundle.putInt("extra_last_time", 60);
        } else {
            int rest = 60 - (int) ((System.currentTimeMillis() - lastSendTime) / 1000);
            bundle.putInt("extra_last_time", rest);
        }

        bundle.putString("extra_phone_num", phoneNum);

        // 隐藏当前页面内容
        hide();

        PhoneSmsInputView inputView =
                new PhoneSmsInputView(mActivity, bundle,
                        new PhoneSmsInputView.UserInputSmsCodeListener() {

                            @Override
                            public void onUserCancel() {
                                show();
                            }

                            @Override
                            public void onInputEnd(final PhoneSmsInputView inputView, final String phoneNum, String smsCode, final PhoneCodeInvalidListener listener) {

                                // The code is checked by a login request; the input view's
                                // listener decides what to do with success or failure, and any
                                // transport error is treated like a wrong code.
                                ChannelBindModel.getInstance().requestSMSCodeLogin(phoneNum, smsCode, new KwaiHttp.KwaiHttpSubscriber<BlackTagSMSCodeLogin>() {

                                    @Override
                                    public void onResponse(BlackTagSMSCodeLogin blackTagSMSCodeLogin) {
                                        if (blackTagSMSCodeLogin.isSuccess()) {
                                            if (listener != null) {
                                                listener.onSuccess(blackTagSMSCodeLogin);
                                            }
                                        } else {
                                            if (listener != null) {
                                                listener.onFailure();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Exception e) {
                                        if (listener != null) {
                                            listener.onFailure();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onResendCode(String phoneNum, PhoneCodeListener listener) {
                                // Resending goes through the same send path, which also refreshes
                                // the stored send time for this number.
                                requestVerifyCode(phoneNum, listener);
                            }

                            @Override
                            public void onVerifySuccess(BlackTagSMSCodeLogin blackTagSMSCodeLogin) {
                                try {
                                    String json = blackTagSMSCodeLogin.getJson();
                                    JSONObject jsonObject = new JSONObject(json);
                                    // The token is read from the response field named by the
                                    // passport SID followed by "_st" and is passed on to the bind
                                    // request.
                                    String st = jsonObject.optString(ConfigTask.getPassportSID() + "_st");
                                    ChannelBindModel.getInstance().requestBind(st, new KwaiHttp.KwaiHttpSubscriber<BindRequestResult>() {
                                        @Override
                                        public void onResponse(BindRequestResult bindRequestResult) {
                                            // On success the user sees a toast, the caller gets
                                            // BIND_SUCCESS, and a success event is reported.
                                            if (bindRequestResult.isSuccess()) {
                                                ToastManager.showToast(getActivity(), "绑定成功");
                                                KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_CHANNEL_PHONE_BIND).callback(
                                                        ChannelBindModel.getInstance().getPhoneBindResultJSON(ResultCode.BIND_SUCCESS, "bind success")
                                                );
                                                SDKReport.report("allin_sdk_account_bind_successful", Collections.<String, String>emptyMap());
                                            } else {
                                                // On a server-side refusal the message is shown in a
                                                // dialog, the caller gets BIND_FAIL_RESPONSE_FAIL
                                                // with that message, and the code and message are
                                                // reported.
                                                showErrorDialog(bindRequestResult.getError_msg());
                                                bindFailCallback(ResultCode.BIND_FAIL_RESPONSE_FAIL, bindRequestResult.getError_msg());
                                                Map<String, String> map = new HashMap<>();
                                                map.put("code", bindRequestResult.getResult() + "");
                                                map.put("msg", bindRequestResult.getError_msg());
                                                SDKReport.report("allin_sdk_account_bind_failed", map);
                                            }
                                            // Reached for both success and refusal, so this frame
                                            // closes whatever the server answered.
                                            finish();
                                        }

                                        @Override
                                        public void onFailure(Exception e) {
                                            e.printStackTrace();
                                            // Transport errors during binding reach the caller as
                                            // BIND_FAIL_DEFAULT with a fixed message.
                                            bindFailCallback(ResultCode.BIND_FAIL_DEFAULT, "bind error");
                                            finish();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    bindFailCallback(ResultCode.BIND_FAIL_DEFAULT, "bind error");
                                    finish();
                                }
                            }
                        }, ChannelPhoneBindImpl.LOGIN_TYPE);

        // The code page is pushed onto the current frame container, or onto a new one created for
        // the activity when none is current.
        FrameViewContainer frameViewContainer = FrameViewContainer
                .getCurrent();
        if (frameViewContainer == null) {
            frameViewContainer = FrameViewContainer
                    .newInstance(mActivity);
        }

        frameViewContainer.addFrame(inputView);
    }

    /**
     * Sends a failure code and message to the caller waiting on the phone-bind router entry; it
     * does not close the frame by itself.
     */
    private void bindFailCallback(int code, String msg) {
        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_CHANNEL_PHONE_BIND).callback(
                ChannelBindModel.getInstance().getPhoneBindResultJSON(code, msg)
        );
    }

    private void showErrorDialog(String errorMsg) {
        TipDialog.showSimpleTip(getActivity(), "提示", errorMsg, "我知道了", null);
    }

    /**
     * 手机验证码发送失败
     *
     * @param msg 服务端返回消息
     */
    private void sendSMSCodeError(String msg) {
        // Failures while looking up the string or showing the toast are caught and only printed,
        // so a send error never crashes the flow.
        try {
            if (TextUtils.isEmpty(msg)) {
                msg = ResourceManager.getString(mActivity, "kwai_channel_send_sms_code_fail");
                ToastManager.showToast(getActivity(), msg);
            } else {
                ToastManager.showToast(mActivity, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐私协议
     *
     * @param protocolTV
     */
    private void setPrivacy(TextView protocolTV) {
        // The first 《…》 and the last 《…》 in the resource text become separate links, one opening
        // the "policy" document and one the "privacy" document; if the text has only one such
        // pair, both spans cover the same range.
        String text = ResourceManager.getString(mActivity, "kwai_channel_phone_num_tip_check_privacy");
        SpannableString highlightText = new SpannableString(text);
        int start = text.indexOf("《");
        int stop = text.indexOf("》");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
            }

            @Override
            public void onClick(View widget) {
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                PermissionRemindManager.getInstance().showPrivacyProtocol("policy");
            }
        };
        // The end is stop + 1 so the closing 》 is included in the link and colour span.
        highlightText.setSpan(clickableSpan, start, stop + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        highlightText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")), start, stop + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        int sStart = text.lastIndexOf("《");
        int sEnd = text.lastIndexOf("》");

        ClickableSpan sClickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
            }

            @Override
            public void onClick(View widget) {
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                PermissionRemindManager.getInstance().showPrivacyProtocol("privacy");
            }
        };
        highlightText.setSpan(sClickableSpan, sStart, sEnd + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        highlightText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")), sStart, sEnd + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        protocolTV.setText(highlightText);
        // LinkMovementMethod is what lets the ClickableSpans receive taps inside the TextView.
        protocolTV.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initGiftView() {
        giftRootLayout = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "ll_gift_root_layout"));
        giftLoadingLayout = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "iv_loading"));
        giftLoadFailLayout = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "iv_retry"));

        giftLoadFailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                requestGift();
            }
        });

        giftValueTV = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "tv_value"));
        giftLayout = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "ll_gift_view_container"));
    }

    /**
     * State 0 shows the loading view, 1 shows the gift area, and 2 shows the retry view; any other
     * value changes nothing. The change is posted to the UI thread so network callbacks can call
     * it.
     */
    private void setGiftLoadState(final int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state == 0) {
                    giftRootLayout.setVisibility(View.GONE);
                    giftLoadingLayout.setVisibility(View.VISIBLE);
                    giftLoadFailLayout.setVisibility(View.GONE);
                } else if (state == 1) {
                    giftRootLayout.setVisibility(View.VISIBLE);
                    giftLoadingLayout.setVisibility(View.GONE);
                    giftLoadFailLayout.setVisibility(View.GONE);
                } else if (state == 2) {
                    giftRootLayout.setVisibility(View.GONE);
                    giftLoadingLayout.setVisibility(View.GONE);
                    giftLoadFailLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void requestGift() {
        // The loading state is posted before the checks below, so the spinner appears even when
        // the request is skipped.
        setGiftLoadState(0);

        if (isFinishing()) {
            Flog.d(TAG, "isFinishing: " + isFinishing());
            return;
        }

        if (getActivity() == null) {
            Flog.d(TAG, "context is null");
            return;
        }

        ChannelBindModel.getInstance().requestGifConfig(new KwaiHttp.KwaiHttpSubscriber<UserGiftConfigBean>() {
            @Override
            public void onResponse(UserGiftConfigBean userGiftConfigBean) {
                // Only result 1 counts as success; any other value shows the retry view, whose
                // click calls requestGift again.
                if (userGiftConfigBean.getResult() == 1) {
                    setGiftLoadState(1);
                    List<UserGiftConfigBean.CertActivityConfigBean> list = userGiftConfigBean.getCert_activity_config();
                    // An empty activity list hides the gift area entirely instead of rendering an
                    // empty row.
                    if (!list.isEmpty()) {
                        giftRootLayout.setVisibility(View.VISIBLE);
                        renderGiftView(list);
                    } else {
                        giftRootLayout.setVisibility(View.GONE);
                    }
                } else {
                    setGiftLoadState(2);
                }
            }

            @Override
            public void onFailure(Exception e) {
                setGiftLoadState(2);
            }
        });

    }

    /**
     * Shows at most four gifts and a total worth rounded to two decimals. Each item gets weight 1
     * so the items share the row's spare width.
     */
    private void renderGiftView(List<UserGiftConfigBean.CertActivityConfigBean> list) {
        try {
            List<UserGiftConfigBean.CertActivityConfigBean> showList = list;
            int size = list.size();
            if (size > 4) {
                // Gifts after the fourth are neither shown nor added to the total.
                showList = showList.subList(0, 4);
            }

            // Clears earlier items so a retry or a second response does not duplicate them.
            giftLayout.removeAllViews();

            double valueSum = 0.0f;

            for (UserGiftConfigBean.CertActivityConfigBean bean : showList) {
                View itemView = LayoutInflater.from(mActivity).inflate(ResourceManager.findLayoutByName(mActivity, "kwai_channel_bind_gift_item_laout"), null);

                ImageView imageView = itemView.findViewById(ResourceManager.findIdByName(mActivity, "iv_gift"));

                TextView textView = itemView.findViewById(ResourceManager.findIdByName(mActivity, "tv_gift_name"));
                textView.setText(bean.getName());

                requestGiftImage(bean.getIcon(), imageView);

                LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                nameLayoutParams.weight = 1.0f;
                giftLayout.addView(itemView, nameLayoutParams);

                valueSum = valueSum + bean.getWorth();
            }

            // Rounds to two decimals: a sum of 3.333 + 2.5 = 5.833 becomes round(583.3) = 583,
            // divided by 100 gives 5.83, shown as "价值￥5.83".
            valueSum = (double) Math.round(valueSum * 100) / 100;

            giftValueTV.setText("价值￥" + valueSum);
            // INVISIBLE rather than GONE, so the label keeps its space in the layout when the
            // total is zero or below.
            giftValueTV.setVisibility(valueSum > 0 ? View.VISIBLE : View.INVISIBLE);
        } catch (Exception e) {
            // Any rendering error is only logged, which can leave the row partly filled.
            Flog.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Icons load independently per item; a result that arrives after the frame is finishing is
     * dropped, and a null bitmap leaves the view's default image.
     */
    private void requestGiftImage(String url, final ImageView imageView) {
        BitmapUtil.requestBitmap(url, new BitmapUtil.BitmapListener() {
            @Override
            public void handleBitmap(Bitmap bitmap) {
                try {
                    if (isFinishing()) {
                        return;
                    }

                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns null until attachActivity has run initView.
     */
    @Override
    public View getView() {
        return mRootView;
    }

    /**
     * Created lazily on the first failed privacy check and reused afterwards; it is cleared when
     * the check box leaves the window.
     */
    private PrivacyPopWindow privacyPopWindow;

    /**
     * Returns true when there is no check box, when it is GONE, or when it is selected. Otherwise
     * it shows a hint popup near the box (or a toast if that fails) and returns false. An
     * INVISIBLE box still requires consent.
     */
    public boolean isCheckPrivacy() {
        if (mCheckIV == null || mCheckIV.getVisibility() == View.GONE || mCheckIV.isSelected()) {
            return true;
        }

        try {
            int[] location = new int[2];
            mCheckIV.getLocationInWindow(location);

            if (privacyPopWindow == null) {
                String text = ResourceManager.getString(mActivity, "kwai_channel_opensdk_check_privacy_bind_hint");
                privacyPopWindow = new PrivacyPopWindow(mActivity, text);
                // The detach listener is added only once, together with the popup; it removes
                // itself and dismisses the popup so the popup does not outlive the check box.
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

            // The horizontal offset nets to -26 + 6 + 10 = -10 dp, and the vertical offset is 42
            // dp up, so the popup sits slightly left of and above the check box's position in the
            // window.
            int x = location[0] - KwaiUtil.dp2px(26) + KwaiUtil.dp2px(6) + KwaiUtil.dp2px(10);
            int y = location[1] - KwaiUtil.dp2px(42);
            privacyPopWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);
            privacyPopWindow.refreshDismissAction();
        } catch (Exception e) {
            // When the popup cannot be shown, the same hint text is shown as a toast, and the
            // check still fails.
            e.printStackTrace();
            String msg = ResourceManager.getString(mActivity, "kwai_channel_opensdk_check_privacy_bind_hint");
            ToastManager.showToast(mActivity, msg);
        }

        return false;
    }

    /**
     * True only when this exact number had a successful send within the last 60,000 ms, inclusive:
     * a send at time t counts at t + 60000 but not at t + 60001.
     */
    public boolean hasSendSmsCode(final String phoneNum) {
        if (mLastSendSuccessCodeTimes.get(phoneNum) == null) {
            return false;
        }

        return System.currentTimeMillis() - mLastSendSuccessCodeTimes.get(phoneNum) <= (60 * 1000);
    }
}
