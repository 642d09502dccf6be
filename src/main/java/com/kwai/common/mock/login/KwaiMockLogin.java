/*
 * Provides a mock phone-number and SMS-code login through a singleton that builds its own dialog.
 * Requests go to a MockLoginPresenter, which is created with this object. login stores the
 * activity and the switch flag and shows the dialog, and onClick routes its two buttons to the
 * presenter by the view ids generated there. refreshToken and the logout paths go to
 * MockLoginModel. Results reach the game through the listener held by KwaiUserDispatcher, and
 * failures go through setUserListenerError.
 */
package com.kwai.common.mock.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.login.bean.LogoutBean;
import com.kwai.common.mock.login.bean.MobileTokenBean;
import com.kwai.common.mock.login.model.MockLoginModel;
import com.kwai.common.mock.login.presenter.MockLoginPresenter;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.utils.KwaiUtil;
import com.kwai.common.utils.PreferenceUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

/**
 * Mock登陆的实现类。
 * 弹出登陆的{@code Dialog}，采用短信验证码登陆的方式。
 *
 */
public class KwaiMockLogin implements View.OnClickListener, IKwaiMockLogin {

    /**
     * Width in dp of every field and button in the login dialog, converted to pixels with
     * KwaiUtil.dp2px.
     */
    private static final int LOGIN_WIDGET_WIDTH = 300;

    private Dialog mLoginDialog;
    private EditText mPhoneNumInputET;
    private EditText mSmsCodeInputET;
    /**
     * These are regenerated on each login call, so onClick matches only the buttons of the latest
     * dialog.
     */
    private int mSmsBtnId;
    private int mLoginBtnId;
    private MockLoginPresenter mLoginPresenter;
    private Activity mActivity;
    /**
     * Public and static; when it is non-empty it replaces the default welcome text in showWelcome.
     */
    public static String sWelcomeMessage = "";
    private String TAG = KwaiMockLogin.class.getSimpleName();
    /**
     * Set by login and reused by onClick, refreshToken and showMultiUserSelect, so a token refresh
     * inherits the flag of the last login call.
     */
    private boolean mIsSwitchLogin = false; // 是否是切换账号的登陆
    private final int UNKNOWN = -1;

    public static KwaiMockLogin getInstance() {
        return KwaiMockLoginHolder.INSTANCE;
    }


    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialisation makes that happen once.
     */
    private static class KwaiMockLoginHolder {
        private static KwaiMockLogin INSTANCE = new KwaiMockLogin();
    }

    private KwaiMockLogin() {
        mLoginPresenter = new MockLoginPresenter(this);
    }

    /**
     * Type 0 ends with onLogout and type 1 with onLogoffAccount. Any other value still clears the
     * model's login state but notifies nobody.
     */
    private void requestLogout(final int type) {
        Log.d(TAG, "requestLogout start");
        KwaiHttp.KwaiHttpDescriber<LogoutBean> logoutDescriber = MockLoginModel.getInstance().requestLoginOut();

        // When the model returns no describer, nothing is subscribed and the failure is reported
        // at once with code -1.
        if(logoutDescriber == null) {
            setUserListenerError(UNKNOWN,"unknown");
            return;
        }

        logoutDescriber.subscribe(new KwaiHttp.KwaiHttpSubscriber<LogoutBean>() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "logout fail");
                setUserListenerError(UNKNOWN,e.getMessage());
            }

            @Override
            public void onResponse(LogoutBean loginOutBean) {
                Log.d(TAG, "logout success");
                // Only the success flag in the body counts; otherwise the server's result code and
                // error message go to the user listener.
                if (loginOutBean.isSuccess()) {
                    // Local login state is cleared before the listener check, so it is cleared
                    // even when no listener is registered.
                    MockLoginModel.getInstance().loginOut();
                    AllInUserListener listener = KwaiUserDispatcher.getInstance().getListener();

                    if (listener == null) {
                        Log.e(TAG, "logout error listener is null");
                        return;
                    }

                    if (type == 0) {
                        listener.onLogout();
                    } else if (type == 1) {
                        listener.onLogoffAccount();
                    }
                } else {
                    Log.d(TAG, "logout error");
                    setUserListenerError(loginOutBean.getResult(),loginOutBean.getError_msg());
                }
            }
        });
    }

    // 通过用户监听回调错误
    private void setUserListenerError(int code, String msg) {
        Log.d(TAG, "setUserListenerError start");
        AllInUserListener listener = KwaiUserDispatcher.getInstance().getListener();

        if (listener != null) {
            listener.onError(code, msg);
        } else {
            Log.e(TAG, "error listener is null");
        }
    }


    /**
     * Each call builds a fresh dialog and replaces the stored activity, fields and button ids, so
     * onClick reads only the latest dialog's inputs.
     */
    public void login(Activity activity, boolean isSwitch) {
        mIsSwitchLogin = isSwitch;
        mActivity = activity;
        mLoginDialog = new Dialog(activity);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        mLoginDialog.setTitle("登录");

        mPhoneNumInputET = new EditText(activity);
        mPhoneNumInputET.setHint("请输入电话号码");
        linearLayout.addView(mPhoneNumInputET, new LinearLayout.LayoutParams(KwaiUtil.dp2px(LOGIN_WIDGET_WIDTH), LinearLayout.LayoutParams.WRAP_CONTENT));


        Button smsButton = new Button(activity);
        mSmsBtnId = View.generateViewId();
        smsButton.setId(mSmsBtnId);
        smsButton.setOnClickListener(this);
        smsButton.setText("获取验证码");
        linearLayout.addView(smsButton, new LinearLayout.LayoutParams(KwaiUtil.dp2px(LOGIN_WIDGET_WIDTH), LinearLayout.LayoutParams.WRAP_CONTENT));

        mSmsCodeInputET = new EditText(activity);
        mSmsCodeInputET.setHint("请输入验证码");
        linearLayout.addView(mSmsCodeInputET, new LinearLayout.LayoutParams(KwaiUtil.dp2px(LOGIN_WIDGET_WIDTH), LinearLayout.LayoutParams.WRAP_CONTENT));


        Button loginButton = new Button(activity);
        mLoginBtnId = View.generateViewId();
        loginButton.setId(mLoginBtnId);
        loginButton.setOnClickListener(this);
        loginButton.setText("登录");
        linearLayout.addView(loginButton, new LinearLayout.LayoutParams(KwaiUtil.dp2px(LOGIN_WIDGET_WIDTH), LinearLayout.LayoutParams.WRAP_CONTENT));
        mLoginDialog.addContentView(linearLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Outside touches cannot close the dialog; the back-key handler below reports the cancel
        // before dismissing.
        mLoginDialog.setCanceledOnTouchOutside(false);
        mLoginDialog.show();
        mLoginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP gives one cancel report per press, not one for the down
                // event and one for the up event. Returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    setUserListenerError(2007, "login cancel");
                    mLoginDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    public void loginOut() {
        Log.d(TAG, "loginOut start");
        // The saved game login is cleared before the request, so it is gone even if the server
        // logout fails; logoffAccount does not clear it.
        PreferenceUtil.clearGameLogin();
        requestLogout(0);
    }

    public void logoffAccount() {
        Log.d(TAG, "logoffAccount start");
        requestLogout(1);
    }

    @Override
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        if (v.getId() == mSmsBtnId) {
            String phoneNum = mPhoneNumInputET.getText().toString();

            if (TextUtils.isEmpty(phoneNum)) {
                return;
            }

            mLoginPresenter.requestMobileCode(phoneNum);

        } else if (v.getId() == mLoginBtnId) {
            String mobileCode = mSmsCodeInputET.getText().toString();
            String phoneNum = mPhoneNumInputET.getText().toString();

            // Both fields must be non-empty; otherwise the click is ignored and the dialog stays
            // open.
            if (TextUtils.isEmpty(mobileCode) || TextUtils.isEmpty(phoneNum)) {
                return;
            }

            mLoginPresenter.smsCodeLogin(phoneNum, mobileCode, mIsSwitchLogin);

            // The dialog closes as soon as the request is handed to the presenter, before any
            // result arrives.
            if (mLoginDialog != null) {
                mLoginDialog.dismiss();
            }
        }
    }

    /**
     * On success the result goes to the presenter's dispatchLoginResult with the switch flag from
     * the last login call. On failure the user listener gets code -1.
     */
    public void refreshToken(final boolean isShowWelcome) {
        Log.d(TAG, "refreshToken start");
        MockLoginModel.getInstance().refreshToken(new MockLoginModel.LoginCallback() {
            @Override
            public void loginFailed(String message) {
                Log.d(TAG, "loginFailed error message:" + message);
                setUserListenerError(UNKNOWN, message);
            }

            @Override
            public void loginSuccess(GameLoginBean gameLoginBean) {
                Log.d(TAG, "loginSuccess");

                // A null bean on success is only logged and dispatches nothing.
                if (gameLoginBean != null) {
                    Log.d(TAG, "loginSuccess gameLogin :" + gameLoginBean.toString());
                    mLoginPresenter.dispatchLoginResult(gameLoginBean, isShowWelcome, mIsSwitchLogin);
                }
            }
        });
    }


    @Override
    public void showMultiUserSelect(final List<MobileTokenBean.UserInfosBean> userInfosBeanList, final String phoneNum, final String multiUserToken) {
        // Without an activity stored by an earlier login call, no dialog is built and the choice
        // is skipped silently.
        if (mActivity == null) {
            return;
        }
        AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
        final String[] cs = new String[userInfosBeanList.size()];

        for (int i = 0; i < cs.length; i++) {
            MobileTokenBean.UserInfosBean userInfosBean = userInfosBeanList.get(i);

            cs[i] = "" + userInfosBean.getUserId() + ":" + userInfosBean.getName();
        }

        b.setTitle("选择账号");
        b.setItems(cs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                MobileTokenBean.UserInfosBean userInfosBean = userInfosBeanList.get(which);
                mLoginPresenter.multiUserSelect(phoneNum, multiUserToken, String.valueOf(userInfosBean.getUserId()),mIsSwitchLogin);
            }

        });

        // Not cancelable: back cannot close it, so the user must choose an account.
        b.setCancelable(false);
        b.create().show();
    }


    @Override
    public void showWelcome(final String name) {
        Log.d(TAG, "showWelcome start");

        // Falls back to the last activity known to ActivityLifeCycleManager and keeps it in
        // mActivity for later calls.
        if (mActivity == null) {
            mActivity = ActivityLifeCycleManager.getInstance().getLastActivity();
        }

        if (mActivity != null) {
            String welcomeMessage = "欢迎：" + name;

            // A non-empty sWelcomeMessage replaces the default text; for the name Ann and
            // sWelcomeMessage "have fun", the toast reads "Ann, have fun".
            if (!TextUtils.isEmpty(sWelcomeMessage)) {
                welcomeMessage = name + ", " + sWelcomeMessage;
            }

            ToastManager.showToast(mActivity, welcomeMessage);
        }
    }


}
