/*
 * Runs the SDK login screen as a frame view: either it starts a login at once with no visible UI,
 * or it builds a screen from the main login type on top of a stack plus a row of sub login types.
 * attachActivity inflates the layout, reads the launch bundle in processParams, resets the shared
 * login-type manager, registers this object as the login handler and then builds the views.
 * Results come back through onLoginResponse, which always switches to the UI thread, or through
 * onActivityResult for request code 1000, which exchanges a code for a token off the main thread
 * and then feeds onLoginResponse. finish unregisters the handler and, unless a success or error
 * flag was set, reports a user-driven login through the presenter before releasing the managers.
 * The request code, login type and the success, error and switch-account flags are the state that
 * all these paths share.
 */
package com.kwai.opensdk.kwaigame.client.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.login.ILoginListener;
import com.kwai.common.login.KwaiTouristsUserInfo;
import com.kwai.common.utils.KwaiUtil;
import com.kwai.common.view.TipDialog;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.CommonConstant;
import com.kwai.opensdk.allin.IKwaiAPI;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.internal.utils.SoftKeyBoardUtils;
import com.kwai.opensdk.allin.login.ILoginHandler;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.common.Constant;
import com.kwai.opensdk.kwaigame.client.certification.AntiAddictionSystem;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.GameKwaiLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.GameTouritLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.h5login.H5LoginResponse;
import com.kwai.opensdk.kwaigame.client.login.logintype.KwaiHistoryAccountLoginType;
import com.kwai.opensdk.kwaigame.client.login.logintype.KwaiLoginTypeManager;
import com.kwai.opensdk.kwaigame.client.login.logintype.base.BaseLoginType;
import com.kwai.opensdk.kwaigame.client.login.logoff.LoginLogoffAccountV2Callback;
import com.kwai.opensdk.kwaigame.client.login.logoff.LogoffAccountManager;
import com.kwai.opensdk.manager.GameTokenManager;
import com.kwai.opensdk.phonelogin.PhoneCodeLoginManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Its TextWatcher callbacks are empty; ILoginHandler lets the factory route login responses to
 * this view while it is registered.
 */
public class KwaiLoginView extends FrameView implements TextWatcher, ILoginHandler {

    /**
     * Bundle key for the request code, read into mRequestCode with a default of 0; values 3001 and
     * 3002 change the results set in several places below.
     */
    public static final String EXTRA_CODE = "EXTRA_CODE";
    /**
     * Bundle key for a KwaiLoginType ordinal; the default of -1 matches no type, so the full login
     * UI is built.
     */
    public static final String EXTRA_CODE_LOGIN_V2_TYPE = "EXTRA_CODE_LOGIN_V2_TYPE";
    /**
     * Bundle key for whether tourist login is offered; if it is absent, the factory-wide setting
     * is used.
     */
    public static final String IS_TOURIST_ALLOW = "IS_TOURIST_ALLOW";
    private static final String TAG = "KwaiLoginView";
    private final Bundle mParams;
    private View mView;
    private View mBackBtn;
    private ImageView mCloseBtn;
    private LinearLayout mMainLoginArea;
    private LinearLayout mSubLoginTypeArea;
    private TextView mUserProtoTipTv;
    private ViewGroup mBottomArea;
    private ImageView mLogoIV;
    private View mLineView;
    private EditText mEditText;
    private boolean mHasSwitchAccount;
    private IKwaiAPI mKwaiApi;
    private boolean mTouristAllow;
    /**
     * Set only when a failed response arrives; finish then skips the callLoginByUser fallback.
     */
    private boolean mIsErrorQuit = false;
    /**
     * When true, finish returns right after clearing the login handler, so the fallback call and
     * the releases after it do not run.
     */
    private boolean mIsLoginSuccess = false;
    /**
     * Ordinal of the requested KwaiLoginType, or -1; noNeedUI and several result branches test it.
     */
    private int mLoginType = -1;
    private boolean mockKwaiAppNoInstall = false;
    private PhoneCodeLoginManager mPhoneCodeLoginManager = new PhoneCodeLoginManager();
    /**
     * Makes uploadShowStatics send its event at most once per view, even though the main type can
     * change many times.
     */
    private boolean mHasUploadStatics = false;
    /**
     * Called whenever the manager's top main login type changes; it rebuilds the screen on the UI
     * thread. The back button shows only when a legacy stack exists and its count is not 1 (count
     * 2 shows it, count 1 hides it), and it is always hidden while the history-account type is on
     * top.
     */
    KwaiLoginTypeManager.MainLoginTypeChangeListener mMainLoginTypeChangeListener = new KwaiLoginTypeManager.MainLoginTypeChangeListener() {
        @Override
        public void onMainLoginTypeChange(final BaseLoginType mainLoginType) {
            // A null activity means the view is detached, so the change is dropped rather than
            // touching views.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        assembleLoginType(mainLoginType);
                        mBackBtn.setVisibility(
                                KwaiLoginTypeManager.getInstance().hasLegacyMainLoginType()
                                        && KwaiLoginTypeManager.getInstance().getLegacyMainLoginTypeCount() != 1
                                        ? View.VISIBLE : View.GONE);
                        if (isHistoryLoginOnTop()) {
                            mBackBtn.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    };
    /**
     * Posted with a 200 ms delay by showKeyBoard; hideKeyBoard removes it so a pending show cannot
     * pop the keyboard after a hide.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mEditText != null) {
                SoftKeyBoardUtils.showSoftKeyBoard(getActivity(), mEditText);
            }
        }
    };

    /**
     * Only stores the bundle; all setup waits for attachActivity, because it needs the activity
     * and the inflated view.
     */
    public KwaiLoginView(Activity activity, Bundle params) {
        super(activity, params);
        mParams = params;
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        // The layout must be inflated before processParams, because the headless branches there
        // call getView().setAlpha.
        mView = LayoutInflater.from(activity).inflate(
                ResourceManager.findLayoutByName(getActivity(), "view_kwai_login"),
                null
        );
        processParams(mParams);
        // The manager is a shared singleton, so it is released before init to drop the state of
        // any earlier login view.
        KwaiLoginTypeManager.getInstance().release();
        KwaiLoginTypeManager.getInstance().init(activity);
        // Runs after processParams so that the bundle value and the overrides for request code
        // 3002 and H5 are already applied.
        KwaiLoginTypeManager.getInstance().allowTouristLogin(
                mTouristAllow
        );
        mPhoneCodeLoginManager.init(activity);
        // Registers this view for login responses; finish sets the handler back to null.
        KwaiAPIFactory.setLoginHandler(KwaiLoginView.this);
        initView();
        KwaiLoginTypeManager.getInstance().setMainLoginTypeChangeListener(mMainLoginTypeChangeListener);
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void processParams(Bundle params) {
        // Reads the request code and login type, then starts the login at once for types that need
        // no UI.
        mKwaiApi = KwaiAPIFactory.createKwaiAPI();
        mRequestCode = params.getInt(EXTRA_CODE, 0);
        mTouristAllow = params.getBoolean(IS_TOURIST_ALLOW, KwaiAPIFactory.isTouristAllow());
        // Request code 3002 always turns tourist login off, whatever the bundle or factory says.
        if (mRequestCode == 3002) {
            mTouristAllow = false;
        }

        mLoginType = params.getInt(EXTRA_CODE_LOGIN_V2_TYPE, -1);
        // Each headless type makes the view fully transparent and starts its request right away,
        // so the user never sees the login screen.
        if (noNeedUI()) {
            if (mLoginType == KwaiLoginType.APP.ordinal()) {
                //快手授权登录
                getView().setAlpha(0.0f);
                KwaiLoginPresenter
                        .getInstance()
                        .executeRequest(new GameKwaiLoginRequest(
                                        CommonConfig.getInstance().getLoginScope(),
                                        CommonConfig.STATE,
                                        CommonConfig.TYPE,
                                        KwaiLoginType.APP)
                                , getActivity()
                                , this);

            } else if (mLoginType == KwaiLoginType.VISITOR.ordinal()) {
                //游客登录
                getView().setAlpha(0.0f);
                // Only the visitor path shows a loading indicator here; it is dismissed at the end
                // of onLoginResponse or in showTouristsView.
                showLoading();
                KwaiLoginPresenter
                        .getInstance()
                        .executeTouriteLoginReqeuest(
                                KwaiLoginView.this,
                                new GameTouritLoginRequest(KwaiLoginType.VISITOR)
                        );

            } else if (mLoginType == KwaiLoginType.STAND_ALONE.ordinal()) {
                getView().setAlpha(0.0f);
                KwaiLoginPresenter
                        .getInstance()
                        .executeTouriteLoginReqeuest(
                                KwaiLoginView.this,
                                new GameTouritLoginRequest(KwaiLoginType.STAND_ALONE)
                        );

            } else if (mLoginType == KwaiLoginType.QQ.ordinal()) {
                //QQ登录
                getView().setAlpha(0.0f);
                KwaiLoginPresenter.getInstance().executeThirdLoginReqeuest(KwaiLoginType.QQ, KwaiLoginView.this);

            } else if (mLoginType == KwaiLoginType.WEIXIN.ordinal()) {
                //微信登录
                getView().setAlpha(0.0f);
                KwaiLoginPresenter.getInstance().executeThirdLoginReqeuest(KwaiLoginType.WEIXIN, KwaiLoginView.this);

            } else if (mLoginType == KwaiLoginType.TapTap.ordinal()) {
                //Taptap登录
                getView().setAlpha(0.0f);
                KwaiLoginPresenter.getInstance().executeThirdLoginReqeuest(KwaiLoginType.TapTap, KwaiLoginView.this);

            } else if (mLoginType == KwaiLoginType.QRCODE.ordinal()) {
                getView().setAlpha(0.0f);
                // The QR-code type opens a web page through the router instead of calling the
                // presenter.
                KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
                        .with("extra_url", KwaiGameConstant.getQRCodeLoginUrl())
                        .with("extra_title", "扫码登录游戏")
                        .with("isRequestedOrientation"
                                , false)
                        .request();
            }
        } else {
            //有界面的登录类型
            if (mLoginType == KwaiLoginType.H5.ordinal()) {
                mTouristAllow = false;
                mockKwaiAppNoInstall = true;
            }
        }
    }

    /**
     * True for exactly seven login types; H5, any other type and the default -1 give false, so the
     * full screen is built for them.
     */
    public boolean noNeedUI() {
        return mLoginType == KwaiLoginType.APP.ordinal()
                || mLoginType == KwaiLoginType.WEIXIN.ordinal()
                || mLoginType == KwaiLoginType.QQ.ordinal()
                || mLoginType == KwaiLoginType.TapTap.ordinal()
                || mLoginType == KwaiLoginType.STAND_ALONE.ordinal()
                || mLoginType == KwaiLoginType.QRCODE.ordinal()
                || mLoginType == KwaiLoginType.VISITOR.ordinal();
    }

    private void initView() {
        // In headless mode no child views are looked up, so fields such as mBackBtn and
        // mMainLoginArea stay null.
        if (noNeedUI()) {
            //无界面的登录类型无需界面处理
            return;
        }
        mCloseBtn = mView.findViewById(ResourceManager.findIdByName(getActivity(), "close_btn"));
        mBackBtn = mView.findViewById(ResourceManager.findIdByName(getActivity(), "back_btn"));
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                backLoginType();
            }
        });
        mMainLoginArea = mView.findViewById(ResourceManager.findIdByName(getActivity(), "login_area"));
        mUserProtoTipTv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "kwai_user_proto_tip"));
        mSubLoginTypeArea = mView.findViewById(ResourceManager.findIdByName(getActivity(), "sub_login_type_area"));
        mBottomArea = mView.findViewById(ResourceManager.findIdByName(getActivity(), "bottom_area"));
        mLogoIV = mView.findViewById(ResourceManager.findIdByName(getActivity(), "logo_iv"));
        // The logo is hidden whenever the config has the black tag set.
        mLogoIV.setVisibility(CommonConfig.getInstance().isBlackTag() ? View.GONE : View.VISIBLE);
        mLineView = mView.findViewById(ResourceManager.findIdByName(getActivity(), "view_line"));
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                // Result on close: under 3001 it is RESULT_OK if an account switch succeeded and
                // canceled otherwise; under 3002 it is canceled; other request codes set no result
                // here.
                if (mRequestCode == 3001) {
                    if (mHasSwitchAccount) {
                        setResult(Activity.RESULT_OK, null);
                    } else {
                        setResult(Activity.RESULT_CANCELED);
                    }
                } else if (mRequestCode == 3002) {
                    setResult(Activity.RESULT_CANCELED);
                }
                Statics.logLoginShowOrClick("allin_sdk_login_popup_cancel_click", new HashMap<String, String>());
                if (isHistoryLoginOnTop()) {
                    Statics.logLoginShowOrClick("allin_sdk_login_history_cancel_click");
                }
                finish();
            }
        });

        // Gets the current top main login type; the listener then assembles the screen, so
        // building the UI depends on that callback.
        KwaiLoginTypeManager.getInstance().peekTopMainLoginType(this, mMainLoginTypeChangeListener);
        Statics.logLoginShowOrClick("allin_sdk_login_view_show_v2", new HashMap<String, String>());
    }

    /**
     * Builds the main area, then the sub types, then sends the show event, which uploadShowStatics
     * sends only the first time.
     */
    private void assembleLoginType(BaseLoginType mainLoginType) {
        assembleMainLoginType(mainLoginType);
        assembleSubLoginTypes(mainLoginType);
        uploadShowStatics();
    }

    private void assembleMainLoginType(BaseLoginType mainLoginType) {
        // The area is cleared first so that repeated calls replace the main view instead of
        // stacking several.
        mMainLoginArea.removeAllViews();
        mMainLoginArea.addView(mainLoginType.getMainLoginView(),
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Pops the top main login type and rebuilds both areas with the type it gets back, without
     * sending statistics; a null pop leaves the screen as it was.
     */
    public void backLoginType() {
        BaseLoginType type = KwaiLoginTypeManager.getInstance().popTopMainLoginType();
        if (type != null) {
            assembleMainLoginType(type);
            assembleSubLoginTypes(type);
        }
        // If the legacy stack is empty, the back button keeps whatever visibility it had.
        if (KwaiLoginTypeManager.getInstance().hasLegacyMainLoginType()) {
            mBackBtn.setVisibility(
                    KwaiLoginTypeManager.getInstance().getLegacyMainLoginTypeCount() != 1
                            ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isHistoryLoginOnTop() {
        return KwaiLoginTypeManager.getInstance().getCurrentMainLoginType() instanceof KwaiHistoryAccountLoginType;
    }

    /**
     * The layout depends on how many sub types there are: with 2, each quick-login view is centred
     * at wrap-content size with 10 dp on each side; with 3, each sub view gets weight 1 and a 40
     * dp height, so they share the row equally.
     */
    private void assembleSubLoginTypes(BaseLoginType mainLoginType) {
        mSubLoginTypeArea.removeAllViews();
        List<BaseLoginType> list = KwaiLoginTypeManager.getInstance().getSubLoginTypes(this);
        // This loop variable shadows the mLoginType field, so inside the loop the name means the
        // sub type, not the requested login type.
        for (BaseLoginType mLoginType : list) {
            // The list size does not change during the loop, so every item takes the same branch.
            if (list.size() <= 2) {
                mSubLoginTypeArea.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                params.leftMargin = KwaiUtil.dp2px(10f);
                params.rightMargin = KwaiUtil.dp2px(10f);
                params.gravity = Gravity.CENTER;
                mSubLoginTypeArea.addView(mLoginType.getQuickLoginView(), params);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0,
                        KwaiUtil.dp2px(40f)
                );
                params.weight = 1;
                mSubLoginTypeArea.addView(mLoginType.getSubLoginView(), params);
            }
            // Each sub type is told which main type it sits under.
            mLoginType.setMainLoginType(mainLoginType);
        }

        // With a null main type, the bottom area and divider keep their current visibility.
        if (mainLoginType != null) {
            Flog.d(TAG, "assembleSubLoginTypes: isAssembleSubLogin" + mainLoginType.isAssembleSubLogin());
            boolean isAssembleSubLogin = mainLoginType.isAssembleSubLogin();
            mBottomArea.setVisibility(isAssembleSubLogin ? View.VISIBLE : View.GONE);
            mLineView.setVisibility(isAssembleSubLogin ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Both policy pages open in the in-SDK web activity with a title taken from string resources.
     */
    public void gotoShowPolicy() {
        openWebView(ResourceManager.getString(getActivity(), "kwai_opensdk_user_proto"), Constant.KWAI_ABOUT_GMPOLICY);
    }

    public void gotoShowPrivacyPolicy() {
        openWebView(ResourceManager.getString(getActivity(), "kwai_opensdk_privacy_proto"), Constant.KWAI_PRIVACY_POLICY);
    }

    /**
     * Fills the protocol title format with the operator's name resource and opens that operator's
     * agreement page; a null or unlisted type opens nothing.
     */
    public void gotoShowOperatorPolicy(PWFreeType pwFreeType) {
        String protocolTitle = ResourceManager.getString(getActivity(), "kwai_phone_protocol_title");
        if (pwFreeType != null) {
            switch (pwFreeType) {
                case CMCC:
                    openWebView(String.format(protocolTitle,
                            ResourceManager.getString(getActivity(), "kwai_opensdk_cmcc")
                            ), "https://wap.cmpassport.com/resources/html/contract.html");
                    break;
                case CUCC:
                    openWebView(String.format(protocolTitle,
                            ResourceManager.getString(getActivity(), "kwai_opensdk_cucc")
                            ), "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true");
                    break;
                case CTCC:
                    openWebView(String.format(protocolTitle,
                            ResourceManager.getString(getActivity(), "kwai_opensdk_ctcc")
                            ), "https://e.189.cn/sdk/agreement/detail.do?hidetop=true");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts the web activity directly, not through the router, with the title bar turned on.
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

    /**
     * Remembers the field for hideKeyBoard and shows the keyboard 200 ms later, after the view has
     * had time to lay out.
     */
    public void showKeyBoard(EditText editText) {
        mEditText = editText;
        getView().postDelayed(mRunnable, 200);
    }

    /**
     * Cancels any pending delayed show before hiding, so a show still queued cannot reopen the
     * keyboard.
     */
    public void hideKeyBoard() {
        getView().removeCallbacks(mRunnable);
        if (mEditText != null) {
            SoftKeyBoardUtils.hideSoftKeyBoard(getActivity(), mEditText);
        }
    }

    /**
     * Lets other code mark the login as successful, which changes what finish does.
     */
    public void onLoginResult(boolean isSuccess) {
        mIsLoginSuccess = isSuccess;
    }

    /**
     * Acts only while the view is attached; all handling is posted to the UI thread because
     * callers may deliver results on a background thread.
     */
    @Override
    public void onLoginResponse(final GameLoginResponse response) {
        if (mIsAttach) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (response != null) {
                        // Error code 1 is the success path here; every other code is handled as a
                        // failure.
                        if (response.getErrorCode() == 1) {
                            GameToken token = response.getGameToken();
                            // A tourist auto-login with user info hands over to the tourist view
                            // and returns early, so the success flag is not set and the view does
                            // not finish.
                            if (KwaiTouristsLoginView.isTouristAutoLogin(token)
                                    && token.getTouristsUserInfo() != null) {
                                checkTouristState(token.getTouristsUserInfo());
                                return;
                            }
                            // Set before finish so that finish skips the user-login fallback.
                            mIsLoginSuccess = true;

                            if (mRequestCode == 3002) {
                                //刷新TOKEN
                                response.getGameToken().setLoginByRefreshToken(true);
                            }
                            // Account info is saved for every login type except QR code.
                            response.getGameToken().setSaveLoginAccountInfo(!(mLoginType == KwaiLoginType.QRCODE.ordinal()));
                            Flog.d(TAG, "kwaiLoginType: " + response.getGameToken().getKwaiLoginType());
                            // The third argument is true only under request code 3001.
                            KwaiLoginPresenter.getInstance().callLoginResultIfGameTokenNotExpire(getActivity(), response.getGameToken(), mRequestCode == 3001, KwaiLoginView.this);
                            // Under 3001 the response is also packed into the result intent for
                            // the caller.
                            if (mRequestCode == 3001) {
                                Intent data = new Intent();
                                response.toIntent(data);
                                setResult(Activity.RESULT_OK, data);
                            }
                            finish();
                            return;
                        } else {
                            String errorMsg;
                            // The message mapped from the code and the server text is used even
                            // when it is empty.
                            if (!TextUtils.isEmpty(errorMsg = GameTokenManager.getErrorMsg(response.getErrorCode(), response.getErrorMsg()))) {

                            }
                            // Set before the delayed finish so that finish does not report a
                            // user-driven login on top of the failure.
                            mIsErrorQuit = true;
                            callError(response.getErrorCode(), errorMsg);
                            if (response.getErrorCode() == CommonConstant.USER_BANNED) {
                                showUserBannedDialog(errorMsg);
                            }
                            // For the channels "qq" and "wechat" the view stays open after the
                            // error, so the user can try again.
                            if ("qq".equals(response.getChannel())
                                    || "wechat".equals(response.getChannel())) {
                                return;
                            }

                            // Finish is posted 10 ms later instead of being called directly.
                            getView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 10);
                        }
                    } else {
                        // A null response means no result came back at all; the standalone type
                        // stays silent, and showMsg only shows anything in debug builds.
                        if (mLoginType != KwaiLoginType.STAND_ALONE.ordinal()) {
                            showMsg(
                                    ResourceManager.getString(getActivity(), "kwai_opensdk_login_fail"),
                                    ResourceManager.getString(getActivity(), "kwai_opensdk_check_network"));
                        }
                    }
                    // Reached by the failure and null paths; the success and tourist paths return
                    // before this line.
                    dismissLoading();
                }
            });
        } else {
            Log.e("testLogin:", "重复收到登录结果：" + response.isSuccess());
        }
    }

    /**
     * The only button on this dialog forces a logout through the anti-addiction system's
     * gaming-status callback.
     */
    private void showUserBannedDialog(String errorMsg) {
        TipDialog.showSimpleTip(getActivity(), "提示", errorMsg, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                AntiAddictionSystem.getInstance().getGamingStatusCallBack().onForceLogout();
            }
        });
    }

    /**
     * Hides this view and pushes a tourist login frame that gets the stored credentials and this
     * view's headless flag, reusing the current frame container or creating one.
     */
    private void showTouristsView(KwaiTouristsUserInfo userInfo) {
        dismissLoading();
        getView().setVisibility(View.GONE);
        Bundle param = new Bundle();
        param.putString("user_name", userInfo.getUser());
        param.putString("user_psd", userInfo.getPassword());
        param.putBoolean("no_need_ui", noNeedUI());
        KwaiTouristsLoginView view = new KwaiTouristsLoginView(getActivity(), param);
        FrameViewContainer container = FrameViewContainer.getCurrent();
        if (container == null) {
            container = FrameViewContainer.newInstance(getActivity());
        }
        container.addFrame(view);

        Statics.logLoginShowOrClick("allin_sdk_tourist_account_dialog_show", null);
    }

    private void checkTouristState(final KwaiTouristsUserInfo userInfo) {
        showTouristsView(userInfo);
    }

    /**
     * Delegates to the API object made in processParams, so it must not be called before
     * attachActivity.
     */
    public void logoff() {
        mKwaiApi.logoff();
    }

    /**
     * Read by the close button, onBackPressed and finish to decide the result under request code
     * 3001.
     */
    public void onHasSwitchAccount(boolean isSuccess) {
        mHasSwitchAccount = isSuccess;
    }

    /**
     * Shows nothing unless the SDK is in debug mode.
     */
    private void showMsg(String title, String msg) {
        if (!KwaiAPIFactory.iSDebug()) {
            return;
        }
        TipDialog.showSimpleTip(getActivity(),
                title,
                msg,
                ResourceManager.getString(getActivity(), "kwai_opensdk_sure"),
                null
        );
    }

    /**
     * Passes every result to the phone-code and login-type managers first; only request code 1000
     * is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        mPhoneCodeLoginManager.onActivityResult(requestCode, resultCode, data);
        KwaiLoginTypeManager.getInstance().onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && data != null) {
            // The token exchange runs on an AsyncTask pool thread; onLoginResponse moves the
            // result back to the UI thread on its own.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    final String channelSource;
                    String loginType = data.getStringExtra("LOGIN_TYPE");
                    String token;
                    // Both black-tag types send an empty token on channel "passport"; any other
                    // type takes the code from the H5 result and uses channel "ks".
                    if (KwaiLoginType.BLACK_TAG.value().equals(loginType)
                            || KwaiLoginType.BLACK_TAG_QUICK_LOGIN.value().equals(loginType)) {
                        token = "";
                        channelSource = "passport";
                    } else {
                        H5LoginResponse h5LoginResponse =
                                new H5LoginResponse(data);
                        token = h5LoginResponse.getCode();
                        if (TextUtils.isEmpty(token)) {
                            new GameLoginResponse().setErrorMsg(h5LoginResponse.getErrorMsg());
                        }
                        channelSource = "ks";
                    }
                    // The OAuth code is cached for multi-game use unless the game runs as a
                    // parasitic game.
                    if (!MultiGame.getInstance().isInParasiticGame()) {
                        MultiGame.getInstance().cacheOAuthCode(token);
                    }
                    final GameLoginResponse response1 = GameTokenManager.loginByKwai(getActivity()
                            , channelSource
                            , KwaiAPIFactory.getAppId()
                            , token
                    );
                    // A null exchange result goes into the null-response branch of
                    // onLoginResponse.
                    if (response1 != null) {
                        response1.setKwaiLoginType(loginType);
                    } else {
                        onLoginResponse(null);
                        return;
                    }
                    final String responseChannel = channelSource;
                    // Checks for a logged-off account before finishing the login: onNext
                    // continues, onCancel closes the view as canceled.
                    LogoffAccountManager.checkHaveLogoffAccount(response1.getGameToken(), channelSource, new LoginLogoffAccountV2Callback() {
                        @Override
                        public void onNext() {
                            if (response1.isSuccess()) {
                                // Records which phone login type was used: BLACK_TAG for the
                                // passport channel, PHONE otherwise.
                                KwaiLoginTypeManager.getInstance().
                                        currentPhoneLoginType(
                                                responseChannel.endsWith("passport") ? KwaiLoginType.BLACK_TAG : KwaiLoginType.PHONE);
                                // Under 3001 a successful login counts as an account switch, and
                                // if the current token belongs to a different game id a logoff
                                // request is sent.
                                if (mRequestCode == 3001) {
                                    mHasSwitchAccount = true;
                                    if (KwaiAPIFactory.getGameToken() != null
                                            && !KwaiAPIFactory.getGameToken().getGameId().equals(response1.getGameToken().getGameId())) {
                                        new GameLogoffRequest().execute(null);
                                    }
                                }
                            }
                            onLoginResponse(response1);
                        }

                        @Override
                        public void onCancel() {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    });
                }
            });
        } else if (requestCode == 1000 && resultCode == Activity.RESULT_CANCELED) {
            if (mLoginType == KwaiLoginType.H5.ordinal()) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        } else if (requestCode == 1000 && resultCode == 1014) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    /**
     * Only sets the result under 3001; it does not call finish itself.
     */
    @Override
    public void onBackPressed() {
        if (mRequestCode == 3001) {
            if (mHasSwitchAccount) {
                setResult(Activity.RESULT_OK, null);
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
        }
    }

    /**
     * Order matters: the handler is cleared first so late responses are not routed here, and a
     * successful login returns before the fallback and cleanup.
     */
    @Override
    public void finish() {
        super.finish();
        KwaiAPIFactory.setLoginHandler(null);
        if (mIsLoginSuccess) {
            return;
        }
        // Traces: request code 0 with no error calls the fallback; 3001 after an account switch
        // does not; any code with mIsErrorQuit set does not.
        if (mRequestCode != 3001
                && !mIsErrorQuit) {
            KwaiLoginPresenter.getInstance().callLoginByUser();
        } else if (mRequestCode == 3001
                && !mHasSwitchAccount
                && !mIsErrorQuit) {
            KwaiLoginPresenter.getInstance().callLoginByUser();
        } else if (mRequestCode == 3002
                && !mIsErrorQuit) {
            KwaiLoginPresenter.getInstance().callLoginByUser();
        }
        KwaiLoginTypeManager.getInstance().release();
        mPhoneCodeLoginManager.release();
        hideKeyBoard();
        KwaiLoginTypeManager.getInstance().clearMainLoginTypeStack();
    }

    /**
     * Posts onFail to every registered client listener on the main looper; a null or empty list
     * means nothing is posted.
     */
    private void callError(final int code, final String errorMsg) {

        List<ILoginListener> iLoginListener = KwaiAPIFactory.getClientLoginListenerList();
        if (iLoginListener != null && iLoginListener.size() > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            for (final ILoginListener item : iLoginListener) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        item.onFail(code, errorMsg);
                    }
                });
            }
        }
    }

    /**
     * Joins the non-empty values of the supported types with commas (values x and y give "x,y"),
     * sets loginActionType to 2 under 3001 and 0 otherwise, and sends the event once.
     */
    public void uploadShowStatics() {
        Set<KwaiLoginType> allSupportLoginType = KwaiLoginTypeManager.getInstance().getSupportLoginType();
        if (allSupportLoginType.size() > 0 && !mHasUploadStatics) {
            HashMap<String, String> hashMap = new HashMap<>();
            StringBuilder builder = new StringBuilder();
            for (KwaiLoginType loginType : allSupportLoginType) {
                if (!TextUtils.isEmpty(loginType.value())) {
                    builder.append(loginType.value()).append(",");
                }
            }
            builder.deleteCharAt(builder.length() - 1);
            hashMap.put("loginType", builder.toString());
            hashMap.put("loginActionType",
                    String.valueOf(mRequestCode == 3001 ? 2 : 0));
            Statics.logLoginShowOrClick("allin_sdk_login_popup_show", hashMap);
            mHasUploadStatics = true;
        }
    }

    /**
     * Returns the requested type ordinal, or -1 when none was given.
     */
    public int getLoginType() {
        return mLoginType;
    }
}
