/*
 * Drives an account-binding screen that either lists the phone ("passport"), "ks", "wechat", "qq"
 * and "taptap" channels for binding and unbinding, or, when the bundle's user_type is set to
 * anything other than "default", runs one bind or unbind without showing that list. attachActivity
 * registers the view as login handler, reads the game id and token, fetches the already-bound
 * accounts into mHadBindChannels and inflates the rows; when that fetch succeeds, the
 * single-channel operation starts. Third-party login results reach onLoginResponse, directly or
 * through onActivityResult, and it sends the bind request to the server. Bind and unbind outcomes
 * go back to the caller as JSON strings through the VIEW_ACCOUNT_MANAGER router callback, and the
 * rows are redrawn from mHadBindChannels whenever it changes.
 */
package com.kwai.opensdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.event.KwaiEventHandler;
import com.kwai.common.internal.event.event.LogoutEvent;
import com.kwai.common.internal.gson.Gson;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.mock.user.bean.PlatformAccountBean;
import com.kwai.common.user.request.UserInfoRequest;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.User;
import com.kwai.common.user.UserType;
import com.kwai.common.view.ThrottleClickView;
import com.kwai.common.view.TipDialog;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.ResultCode;
import com.kwai.opensdk.allin.internal.bind.GameBindKwaiResponse;
import com.kwai.opensdk.allin.login.ILoginHandler;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.bind.model.BindChannelsList;
import com.kwai.opensdk.bind.model.BindRequestResult;
import com.kwai.opensdk.bind.model.UnBindRequestResult;
import com.kwai.opensdk.bind.request.KwaiBindRequest;
import com.kwai.opensdk.bind.request.KwaiUnBindRequest;
import com.kwai.opensdk.coupon.CouponManager;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginPresenter;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.GameKwaiLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.h5login.H5LoginResponse;
import com.kwai.opensdk.kwaigame.client.login.logintype.KwaiLoginTypeManager;
import com.kwai.opensdk.platform.PlatformManager;
import com.kwai.sdk.KwaiSDK;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManagerView extends FrameView implements ILoginHandler {

    /*
    * 接入方需要通过bundle传入用户登陆的平台和渠道
    * gameId：游戏id
    * gameToken:游戏登陆token
    * user_type: 需要绑定或解绑的渠道类型
    * operate_type:绑定或者解绑操作（bind / unbind）
    * KS, QQ, WEIXIN, TapTap, PHONE, PHONE_CUSTOMUI, default（为空或default时展示账号管理界面）
    */
    public static final String KEY_GAME_ID = "game_id";
    public static final String KEY_GAME_TOKEN = "game_token";
    public static final String KEY_USER_TYPE = "user_type";
    public static final String KEY_OPERATE_TYPE = "operate_type";

    /**
     * Optional phone number and verification code, read from the bundle in the constructor and
     * forwarded unchanged to whichever phone-bind route bindPhoneAccount chooses.
     */
    public static final String KEY_BIND_PHONE_NUM = "phone_num";
    public static final String KEY_BIND_VERIFY_CODE = "verify_code";
    //快手SDK内部调用key
    public static final String KEY_BIND_FROM = "key_bind_from";
    public static final String VALUE_BIND_FROM = "AccountManagerView";

    /**
     * Values of operate_type; requestUserInfo only checks for "unbind", so any other value,
     * including null or "bind", leads to the single-channel bind path.
     */
    private static final String OPERATE_BIND = "bind";
    private static final String OPERATE_UNBIND = "unbind";

    private static final String TAG = "AccountManagerView";
    private View mRootView;
    private View mPhone;
    private View mKwai;
    private View mWX;
    private View mQQ;
    private View mTapTap;
    private View mLogoffAccount;

    /**
     * Per-row indicator views; refreshViews hides or shows them to mark whether a row can still be
     * acted on.
     */
    private View mKwaiNext;
    private View mWXNext;
    private View mQQNext;
    private View mTapTapNext;
    private View mPhoneNext;

    /**
     * Per-row labels that refreshViews fills with the bound account's nickname, or with the
     * "kwai_unbind" resource string when the channel is not bound.
     */
    private TextView mKwaiTV;
    private TextView mWXTV;
    private TextView mQQTV;
    private TextView mTapTapTV;
    private TextView mPhoneTV;

    /**
     * Set in attachActivity; initView needs it for inflation and resource lookups, so initView
     * must not run before attachActivity.
     */
    private Activity mActivity;
    private EventHandler mEventHandler;
    private String mGameId;
    private String mGameToken;
    /**
     * Raw user_type from the bundle; it decides single-channel mode (see isSingleChannelBind) and,
     * compared with UserType.Login enum names, which channel is bound or unbound.
     */
    private String mUserType;
    private String mOperateType;
    private String phoneNum;
    private String verifyCode;
    /**
     * Kept because initData reads the game id and token later, from attachActivity, not in the
     * constructor.
     */
    private Bundle mBundle;


    /**
     * 是否已经回调接入方绑定结果
     */
    private boolean isBindResultCallback = false;

    /**
     * Bound accounts keyed by channel strings ("passport", "ks", "wechat", "qq", "taptap"). The
     * rows are drawn only from this list; requestUserInfo and successful binds add to it,
     * successful unbinds remove from it, and its modification listener redraws the rows.
     */
    private BindChannelsList mHadBindChannels = new BindChannelsList();

    /**
     * Reads only the channel type, the operation and the phone-bind inputs here; no views are
     * built and no requests are sent until attachActivity. The bundle must not be null, since
     * getString is called on it directly.
     */
    public AccountManagerView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        mBundle = bundle;
        mUserType = bundle.getString(KEY_USER_TYPE);
        mOperateType = bundle.getString(KEY_OPERATE_TYPE);

        phoneNum = bundle.getString(KEY_BIND_PHONE_NUM);
        verifyCode = bundle.getString(KEY_BIND_VERIFY_CODE);

        Flog.e(TAG, "user_type: " + mUserType + " operate_type: " + mOperateType);
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        this.mActivity = activity;
        KwaiAPIFactory.setLoginHandler(this);
        initData(mBundle);
        initView();
    }

    @Override
    public boolean neeAddToLayout() {
        return !isSingleChannelBind();
    }

    private void initView() {
        // Inflated with no parent. Every layout and id is looked up by resource name through
        // ResourceManager, so renaming a resource breaks these lookups at runtime, not at compile
        // time.
        mRootView = LayoutInflater.from(mActivity)
                .inflate(ResourceManager.findLayoutByName(mActivity, "layout_account_manager"), null);

        View closeButton = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "close_btn"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Sends a cancel result only if no bind result has gone out yet, so a caller that
                // has not seen any bind outcome still gets one before the screen closes.
                if (!isBindResultCallback) {
                    bindResultCallBack(ResultCode.BIND_FAIL_CANCEL_BY_USER, "bind cancel by user", "");
                }
                finish();
            }
        });

        /**
         * 手机号绑定
         */
        mPhone = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_phone"));
        mPhoneNext = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_phone_next"));
        mPhoneTV = (TextView) mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_phone_num"));
        // A bound phone account hides the indicator and makes the row inert: the click handler
        // below only starts a bind, and neither the confirm dialog nor unBindSingleChannel ever
        // unbinds "passport".
        if (mHadBindChannels.contains("passport")) {
            mPhoneNext.setVisibility(View.GONE);
        }
        ThrottleClickView.with(mPhone).click(new ThrottleClickView.ClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (!mHadBindChannels.contains("passport")) {
                    bindPhoneAccount();
                }
            }
        });

        /**
         * 快手绑定
         */
        mKwai = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_kwai"));
        mKwaiNext = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_kwai_next"));
        mKwaiTV = (TextView) mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_kwai_tv"));

        ThrottleClickView.with(mKwai).click(new ThrottleClickView.ClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // An unbound row starts a bind, a bound row asks for confirmation before
                // unbinding. The report's clickType is "1" when "ks" is in the list at report time
                // and "0" otherwise.
                if (!mHadBindChannels.contains("ks")) {
                    bindKSAccount();
                } else {
                    showUnbindConfirmDialog("ks");
                }
                reportClick("ks",
                        mHadBindChannels.contains("ks") ? "1" : "0");

            }
        });

        /**
         * 微信绑定
         */
        mWX = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_weixin"));
        mWXNext = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_weixin_next"));
        mWXTV = (TextView) mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_weixin_tv"));
        ThrottleClickView.with(mWX).click(new ThrottleClickView.ClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Same toggle as the "ks" row, applied to the "wechat" channel.
                if (!mHadBindChannels.contains("wechat")) {
                    bindWXAccoount();
                } else {
                    showUnbindConfirmDialog("wechat");
                }
                reportClick("wechat", mHadBindChannels.contains("wechat") ? "1" : "0");
            }
        });

        /**
         * QQ绑定
         */
        mQQ = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_qq"));
        mQQNext = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_qq_next"));
        mQQTV = (TextView) mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_qq_tv"));
        ThrottleClickView.with(mQQ).click(new ThrottleClickView.ClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Same toggle as the "ks" row, applied to the "qq" channel.
                if (!mHadBindChannels.contains("qq")) {
                    bindQQAccount();
                } else {
                    showUnbindConfirmDialog("qq");
                }
                reportClick("qq", mHadBindChannels.contains("qq") ? "1" : "0");
            }
        });

        mTapTap = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_taptap"));
        mTapTapNext = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_taptap_next"));
        mTapTapTV = (TextView) mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_taptap_tv"));
        ThrottleClickView.with(mTapTap).click(new ThrottleClickView.ClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Same toggle as the "ks" row, applied to the "taptap" channel.
                if (!mHadBindChannels.contains("taptap")) {
                    bindTapTapAccount();
                } else {
                    showUnbindConfirmDialog("taptap");
                }
                reportClick("taptap",
                        mHadBindChannels.contains("taptap") ? "1" : "0");
            }
        });
        /**
         * 注销账号
         */
        mLogoffAccount = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "layout_account_manager_logoff"));
        ThrottleClickView.with(mLogoffAccount).click(new ThrottleClickView.ClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                logoffAccount();
            }
        });

        // Draws the rows from whatever the list holds now; the bound-account fetch started in
        // initData redraws them again when it returns.
        refreshViews();

        SDKReport.report("allin_sdk_account_mannagement_show", Collections.emptyMap());
    }

    /**
     * Logs the click and starts the third-party login with REQUEST_CODE_QQ; onActivityResult
     * matches that code and turns the result into a "qq" bind request.
     */
    private void bindQQAccount() {
        KwaiLoginType loginType = KwaiLoginType.QQ;

        HashMap<String, String> args = new HashMap<>();
        Statics.logLoginShowOrClick("allin_sdk_QQ_login_click", args);
        KwaiLoginPresenter.getInstance().executeThirdLoginReqeuest(loginType, this, REQUEST_CODE_QQ);
    }

    /**
     * tapTap绑定
     */
    private void bindTapTapAccount() {
        KwaiLoginType loginType = KwaiLoginType.TapTap;

        HashMap<String, String> args = new HashMap<>();
        Statics.logLoginShowOrClick("allin_sdk_taptap_login_click", args);
        KwaiLoginPresenter.getInstance().executeThirdLoginReqeuest(loginType, this, REQUEST_CODE_TAPTAP);
    }

    /**
     * Same flow as bindQQAccount with REQUEST_CODE_WX, ending in a "wechat" bind request.
     */
    private void bindWXAccoount() {
        KwaiLoginType loginType = KwaiLoginType.WEIXIN;

        HashMap<String, String> args = new HashMap<>();
        Statics.logLoginShowOrClick("allin_sdk_wechat_login_click", args);
        KwaiLoginPresenter.getInstance().executeThirdLoginReqeuest(loginType, this, REQUEST_CODE_WX);
    }

    /**
     * Two paths. When the app is installed, the VIEW_BIND route does the whole bind and returns
     * JSON, which is handled here. Otherwise an H5 login request is started and nothing comes back
     * in this method; the H5 return is handled in onActivityResult's requestCode 1000 branch.
     */
    private void bindKSAccount() {
        if (KwaiLoginTypeManager.getInstance().isKwaiAppInstall()) {
            KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_BIND)
                    .with("channel", "ks")
                    .with(KEY_BIND_FROM, VALUE_BIND_FROM)
                    .request(new KwaiRouter.RouterResponse() {
                        @Override
                        public void handleResponse(String result) {
                            GameBindKwaiResponse kwaiResponse = new Gson().fromJson(result, GameBindKwaiResponse.class);
                            int errCode = ResultCode.BIND_FAIL_RESPONSE_FAIL;
                            // Error code 1 counts as success only when accounts came back; an
                            // empty account list is treated as a failed response and also shows
                            // the server's message in a dialog. The cancel code passes through
                            // unchanged, and every other code becomes BIND_FAIL_RESPONSE_FAIL.
                            switch (kwaiResponse.getErrorCode()) {
                                case 1:
                                    if (kwaiResponse.getPlatformAccountBeans().size() == 0) {
                                        errCode = ResultCode.BIND_FAIL_RESPONSE_FAIL;
                                        showErrorDialog(kwaiResponse.getErrorMsg());
                                        bindResultCallBack(errCode, kwaiResponse.getErrorMsg(), "ks");
                                    } else {
                                        // The returned accounts are merged before the success
                                        // result is sent, so the row already shows the nickname
                                        // when the caller hears about it.
                                        mHadBindChannels.addAll(kwaiResponse.getPlatformAccountBeans());
                                        refreshViews();
                                        bindResultCallBack(ResultCode.BIND_SUCCESS, "bind success", "ks");
                                    }
                                    break;
                                case ResultCode.BIND_FAIL_CANCEL_BY_USER:
                                    errCode = ResultCode.BIND_FAIL_CANCEL_BY_USER;
                                    bindResultCallBack(errCode, kwaiResponse.getErrorMsg(), "ks");
                                    break;
                                default:
                                    errCode = ResultCode.BIND_FAIL_RESPONSE_FAIL;
                                    bindResultCallBack(errCode, kwaiResponse.getErrorMsg(), "ks");
                                    break;
                            }
                        }
                    });
        } else {
            GameKwaiLoginRequest kwaiLoginRequest = new GameKwaiLoginRequest(
                    CommonConfig.getInstance().getLoginScope(),
                    CommonConfig.STATE,
                    CommonConfig.TYPE,
                    KwaiLoginType.H5);
            kwaiLoginRequest.execute(getActivity());
        }
    }

    /**
     * Picks the phone-bind route: the default is VIEW_PHONE_BIND, the reward route when ConfigTask
     * enables it, and the custom route whenever user_type is "PHONE_CUSTOMUI", which overrides the
     * other two. For example, reward enabled plus "PHONE_CUSTOMUI" gives VIEW_PHONE_BIND_CUSTOM.
     */
    private void bindPhoneAccount() {
        KwaiRouterCatalog catalog = KwaiRouterCatalog.VIEW_PHONE_BIND;
        if (ConfigTask.isBindPhoneActivityEnable()) {
            catalog = KwaiRouterCatalog.VIEW_PHONE_BIND_REWARD;
        }
        if (isCustomBindType()) {
            catalog = KwaiRouterCatalog.VIEW_PHONE_BIND_CUSTOM;
        }

        KwaiRouter.getInstance().get(catalog)
                .with(KEY_BIND_PHONE_NUM, phoneNum)
                .with(KEY_BIND_VERIFY_CODE, verifyCode)
                .request(new KwaiRouter.RouterResponse() {
                    @Override
                    public void handleResponse(String result) {
                        // An empty route result is ignored, so no bind result is sent for it.
                        if (!TextUtils.isEmpty(result)) {
                            Gson gson = new Gson();
                            GameLoginResponse loginResp = gson.fromJson(result, GameLoginResponse.class);
                            // The route's response carries no channel of its own, so it is
                            // labelled "passport" for the bind request and for the reported
                            // result.
                            loginResp.setChannel("passport");
                            // Normalizes the result for onLoginResponse, which only binds on code
                            // 1: a user-cancel code or a missing game token keeps its code and
                            // ends as a reported failure, while any other response with a token is
                            // forced to 1. For example, code 0 with a token becomes 1 and triggers
                            // the bind request.
                            if (loginResp.getErrorCode() == ResultCode.BIND_FAIL_CANCEL_BY_USER || loginResp.getGameToken() == null) {
                                loginResp.setErrorCode(loginResp.getErrorCode());
                            } else {
                                loginResp.setErrorCode(1);
                            }
                            onLoginResponse(loginResp);
                        }
                    }
                });
    }


    /**
     * Asks the SDK to log off the account, then closes the hosting activity unless it is the
     * game's main activity, so the game's own screen stays open. No bind or unbind result is sent
     * on this path.
     */
    private void logoffAccount() {
        KwaiSDK.logoffAccount();
        Activity mainActivity = GlobalData.getMainActivity();
        if (getActivity() != null) {
            if (!getActivity().equals(mainActivity)) {
                getActivity().finish();
            }
        }
    }

    /**
     * Rebuilds every row from mHadBindChannels and the current configuration, and is safe to call
     * repeatedly. Row visibility comes from CommonConfig for phone and "ks", and from
     * PlatformManager support checks for "wechat", "qq" and "taptap".
     */
    private void refreshViews() {

        // Single-channel mode shows no list, so there is nothing to draw.
        if (isSingleChannelBind()) {
            return;
        }
        mPhone.setVisibility(CommonConfig.getInstance().isShowBlackTagLogin() ? View.VISIBLE : View.GONE);

        mKwai.setVisibility(CommonConfig.getInstance().isShowKwaiLogin() ? View.VISIBLE : View.GONE);

        mWX.setVisibility(PlatformManager.getInstance().isSupport(KwaiLoginType.WEIXIN, KwaiAPIFactory.getContext()) ? View.VISIBLE : View.GONE);

        mQQ.setVisibility(PlatformManager.getInstance().isSupport(KwaiLoginType.QQ, KwaiAPIFactory.getContext()) ? View.VISIBLE : View.GONE);

        mTapTap.setVisibility(PlatformManager.getInstance().isSupport(KwaiLoginType.TapTap, KwaiAPIFactory.getContext()) ? View.VISIBLE : View.GONE);


        // With exactly one bound account, that channel's row is locked, so the user can't unbind
        // their only channel. For example, a list of {"wechat"} makes the wechat row unclickable
        // with its indicator invisible, while the other rows stay clickable. "passport" counts
        // toward the size, so {"passport","ks"} leaves "ks" unlockable and unbindable.
        if (mHadBindChannels.size() == 1) {
            // 仅绑定一个渠道时不允许解绑该渠道
            mKwai.setClickable(!mHadBindChannels.contains("ks"));
            mWX.setClickable(!mHadBindChannels.contains("wechat"));
            mQQ.setClickable(!mHadBindChannels.contains("qq"));
            mTapTap.setClickable(!mHadBindChannels.contains("taptap"));

            mKwaiNext.setVisibility(mHadBindChannels.contains("ks") ? View.INVISIBLE : View.VISIBLE);
            mWXNext.setVisibility(mHadBindChannels.contains("wechat") ? View.INVISIBLE : View.VISIBLE);
            mQQNext.setVisibility(mHadBindChannels.contains("qq") ? View.INVISIBLE : View.VISIBLE);

            mTapTapNext.setVisibility(mHadBindChannels.contains("taptap") ? View.INVISIBLE : View.VISIBLE);

        } else if (mHadBindChannels.size() != 0) {
            mKwai.setClickable(true);
            mWX.setClickable(true);
            mQQ.setClickable(true);
            mTapTap.setClickable(true);

            mKwaiNext.setVisibility(View.VISIBLE);
            mWXNext.setVisibility(View.VISIBLE);
            mQQNext.setVisibility(View.VISIBLE);

            mTapTapNext.setVisibility(View.VISIBLE);
        }

        // Shared label for every channel that is not bound.
        String unbindTip = ResourceManager.getString(getActivity(), "kwai_unbind");
        // 恢复文字提示
        if (!mHadBindChannels.contains("passport")) {
            mPhoneTV.setText(unbindTip);
        } else {
            PlatformAccountBean platformAccountBean = mHadBindChannels.get("passport");
            mPhoneTV.setText(platformAccountBean.getNickname());
            mPhoneNext.setVisibility(View.GONE);
        }

        if (!mHadBindChannels.contains("qq")) {
            mQQTV.setText(unbindTip);
        } else {
            PlatformAccountBean qq = mHadBindChannels.get("qq");
            if (qq != null) {
                mQQTV.setText(qq.getNickname());
            }
        }
        if (!mHadBindChannels.contains("wechat")) {
            mWXTV.setText(unbindTip);
        } else {
            PlatformAccountBean wx = mHadBindChannels.get("wechat");
            if (wx != null) {
                mWXTV.setText(wx.getNickname());
            }
        }
        if (!mHadBindChannels.contains("taptap")) {
            mTapTapTV.setText(unbindTip);
        } else {
            PlatformAccountBean channel = mHadBindChannels.get("taptap");
            if (channel != null) {
                mTapTapTV.setText(channel.getNickname());
            }
        }
        if (!mHadBindChannels.contains("ks")) {
            mKwaiTV.setText(unbindTip);
        } else {
            PlatformAccountBean ks = mHadBindChannels.get("ks");
            if (ks != null) {
                mKwaiTV.setText(ks.getNickname());
            }
        }
    }


    /**
     * Wires the list listener so any change to mHadBindChannels redraws the rows, reads the game
     * id and token, and registers for logout so a logout closes the view. The bound-account fetch
     * goes last because its callback drives everything else.
     */
    private void initData(Bundle bundle) {
        mHadBindChannels.setListModifiedListener(new BindChannelsList.ListModifiedListener() {
            @Override
            public void modified(PlatformAccountBean oldAccount, int modifyType) {
                refreshViews();
            }
        });
        // If the game id or token is empty, requestUserInfo returns early, so in single-channel
        // mode no bind or unbind ever starts and no result is sent.
        mGameId = bundle.getString(KEY_GAME_ID);
        mGameToken = bundle.getString(KEY_GAME_TOKEN);
        mEventHandler = new EventHandler();
        mEventHandler.register();

        requestUserInfo();//获取已绑定信息

    }

    /**
     * Maps the UserType.Login enum name to a channel string and unbinds it. For example, "PHONE"
     * maps to nothing and is reported as BIND_FAIL_CHANNEL_UNSUPPORTED. A channel missing from the
     * list is reported as UNBIND_FAIL_CHANNEL_UNBIND without any request.
     */
    private void unBindSingleChannel() {
        if (isSingleChannelBind()) {
            String channel = "";
            if (UserType.Login.KS.name().equals(mUserType)) {
                channel = "ks";
            } else if (UserType.Login.WEIXIN.name().equals(mUserType)) {
                channel = "wechat";
            } else if (UserType.Login.QQ.name().equals(mUserType)) {
                channel = "qq";
            } else if (UserType.Login.TapTap.name().equals(mUserType)) {
                channel = "taptap";
            }

            if (TextUtils.isEmpty(channel)) {
                unBindResultCallBack(ResultCode.BIND_FAIL_CHANNEL_UNSUPPORTED, "channel unsupported", mUserType);
                return;
            }
            if (!mHadBindChannels.contains(channel)) {
                unBindResultCallBack(ResultCode.UNBIND_FAIL_CHANNEL_UNBIND, "channel unbind", mUserType);
                return;
            }
            unbind(channel);
        }
    }

    /**
     * 单渠道绑定 UI上就不进行展示 直接发起相应的网络请求即可
     * <p>
     * 请求接口登陆相应的渠道以及结果返回
     */
    private void bindSingleChannel() {
        if (isSingleChannelBind()) {
            if (UserType.Login.KS.name().equals(mUserType)) {
                if (CommonConfig.getInstance().isShowKwaiLogin()) {
                    bindKSAccount();
                } else {
                    Flog.e(TAG, "bindSingleChannel: " + mUserType + " " + CommonConfig.getInstance().isShowKwaiLogin());
                    bindResultCallBack(ResultCode.BIND_FAIL_CHANNEL_UNSUPPORTED, "channel unsupported", "ks");
                }
            } else if (UserType.Login.PHONE.name().equals(mUserType) || isCustomBindType()) {
                if (isChannelHasBind("passport")) return;
                if (CommonConfig.getInstance().isShowBlackTagLogin()) {
                    bindPhoneAccount();
                } else {
                    Flog.e(TAG, "bindSingleChannel:  " + CommonConfig.getInstance().isShowBlackTagLogin());
                    bindResultCallBack(ResultCode.BIND_FAIL_CHANNEL_UNSUPPORTED, "channel unsupported", "passport");
                }

            } else if (UserType.Login.WEIXIN.name().equals(mUserType)) {
                if (isChannelHasBind("wechat")) return;
                // A missing app is reported inside isThirdAppInstall, so this only needs to
                // return.
                if (!isThirdAppInstall(KwaiLoginType.WEIXIN, "wechat")) {
                    return;
                }
                // Loading is shown before the third-party login; onLoginResponse, its bind request
                // callbacks and bindResultCallBack dismiss it.
                showLoading();
                bindWXAccoount();
            } else if (UserType.Login.QQ.name().equals(mUserType)) {
                if (isChannelHasBind("qq")) return;
                if (!isThirdAppInstall(KwaiLoginType.QQ, "qq")) {
                    return;
                }
                showLoading();
                bindQQAccount();
            } else if (UserType.Login.TapTap.name().equals(mUserType)) {
                if (isChannelHasBind("taptap")) return;
                showLoading();
                bindTapTapAccount();
            } else {
                // Any other value, for example "Foo", is reported as BIND_FAIL_CHANNEL_UNSUPPORTED
                // with the raw user_type as the channel.
                bindResultCallBack(ResultCode.BIND_FAIL_CHANNEL_UNSUPPORTED, "channel unsupported", mUserType);
            }
        }

    }

    /**
     * Uses PlatformManager's support check as the install test; when it fails, the method reports
     * BIND_FAIL_APP_UNINSTALL for the channel before returning false.
     */
    private boolean isThirdAppInstall(KwaiLoginType loginType, String channel) {
        boolean isInstalled = PlatformManager.getInstance().isSupport(loginType, KwaiAPIFactory.getContext());
        if (!isInstalled) {
            bindResultCallBack(ResultCode.BIND_FAIL_APP_UNINSTALL, "app uninstall", channel);
            return isInstalled;
        }
        return isInstalled;
    }

    /**
     * 判断当前渠道 是否 已经绑定
     */

    private boolean isChannelHasBind(String channelName) {
        // Has a side effect: a bound channel reports BIND_FAIL_HAS_BEAN_BIND, which in
        // single-channel mode also finishes the view.
        if (mHadBindChannels.contains(channelName)) {
            bindResultCallBack(ResultCode.BIND_FAIL_HAS_BEAN_BIND, " the account has bean bind", channelName);
            return true;
        }
        return false;
    }

    /**
     * 单渠道绑定
     *
     * @return 是否为单渠道绑定
     */
    private boolean isSingleChannelBind() {
        // Case-sensitive check: null, "" and "default" mean the full screen; "QQ", "PHONE" or even
        // "Default" mean single-channel mode.
        return ((!TextUtils.isEmpty(mUserType)) && !"default".equals(mUserType));
    }

    /*
        接入方定制的手机号绑定页面
     */
    private boolean isCustomBindType() {
        // True only for the exact string "PHONE_CUSTOMUI".
        if (TextUtils.isEmpty(mUserType)) return false;
        if ("PHONE_CUSTOMUI".equals(mUserType)) return true;
        return false;
    }

    @Override
    public View getView() {
        return mRootView;
    }

    @Override
    public void onLoginResponse(final GameLoginResponse loginResp) {
        super.onLoginResponse(loginResp);
        if (loginResp.getErrorCode() != 1) {
            if (isSingleChannelBind()) {
                bindResultCallBack(loginResp.getErrorCode(), loginResp.getErrorMsg(), loginResp.getChannel());
            }
            return;
        }

        // The bind request sends the channel, the current parasitic app id, the game id and token
        // from the login response, plus the OAuth code, the service token and the extras. Each
        // source fills only some of these; for example, third-party returns put their intent
        // extras into extras, and the H5 path fills only the OAuth code.
        if (loginResp.getGameToken() != null) {
            KwaiHttp.ins().create(KwaiBindRequest.class)
                    .requestBind(loginResp.getChannel(),
                            MultiGame.getInstance().getCurrentParasiticAppId(),
                            loginResp.getGameToken().getGameId(),
                            loginResp.getGameToken().getGameToken(),
                            loginResp.getOAuthCode(),
                            loginResp.getServiceToken(),
                            loginResp.getExtras())
                    .subscribe(new KwaiHttp.KwaiHttpSubscriber<BindRequestResult>() {
                        @Override
                        public void onResponse(BindRequestResult bindResult) {
                            dismissLoading();
                            if (bindResult.isSuccess()) {
                                // Server-returned accounts are merged so the row shows its
                                // nickname; the caller gets BIND_SUCCESS, and a toast confirms it.
                                mHadBindChannels.addAll(bindResult.getPlatform_account());
                                refreshViews();
                                bindResultCallBack(ResultCode.BIND_SUCCESS, "bind success", loginResp.getChannel());
                                SDKReport.report("allin_sdk_account_bind_successful", Collections.<String, String>emptyMap());
                                ToastManager.showToast(getActivity(), "绑定成功");
                            } else {
                                bindResultCallBack(ResultCode.BIND_FAIL_RESPONSE_FAIL, bindResult.getError_msg(), loginResp.getChannel());
                                // Custom phone UI callers get the failure only through the
                                // callback, with no dialog drawn over their screen.
                                if (!isCustomBindType()) {
                                    showErrorDialog(bindResult.getError_msg());
                                }
                                Map<String, String> map = new HashMap<>();
                                map.put("code", "" + bindResult.getResult());
                                map.put("msg", bindResult.getError_msg());
                                SDKReport.report("allin_sdk_account_bind_failed", map);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            // A network or parse failure is reported as BIND_FAIL_DEFAULT, which
                            // bindResultCallBack turns into its generic failure message.
                            dismissLoading();
                            bindResultCallBack(ResultCode.BIND_FAIL_DEFAULT, "bind error ", loginResp.getChannel());
                        }
                    });
        } else {
            // A code-1 response with no game token is still reported, with its original code.
            if (loginResp != null) {
                bindResultCallBack(loginResp.getErrorCode(), loginResp.getErrorMsg(), loginResp.getChannel());
            }
            // Posted to the UI thread because this method can run on the AsyncTask worker started
            // in onActivityResult.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                }
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded first so the login type manager can process the third-party result before this
        // view reads the intent.
        KwaiLoginTypeManager.getInstance().onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_WX || requestCode == REQUEST_CODE_QQ || requestCode == REQUEST_CODE_TAPTAP) {
            // Missing data or extras end the flow with no bind result sent and no loading
            // dismissed.
            if (data == null)
                return;

            Bundle bundle = data.getExtras();
            if (bundle == null)
                return;

            // Copies every extra as a string; Bundle.getString returns null for non-string values,
            // so those keys map to null. The current login game token is attached so
            // onLoginResponse can send the bind request.
            GameLoginResponse loginResp = new GameLoginResponse();
            loginResp.setGameToken(KwaiUserDispatcher.getInstance().getLoginGameToken());
            Map<String, String> map = new HashMap<String, String>();
            for (String key : bundle.keySet()) {
                map.put(key, bundle.getString(key));
            }
            if (requestCode == REQUEST_CODE_WX) {
                loginResp.setChannel("wechat");
            } else if (requestCode == REQUEST_CODE_TAPTAP) {
                loginResp.setChannel("taptap");
            } else {
                loginResp.setChannel("qq");
            }
            loginResp.setExtras(map);
            // The login is taken as succeeded; whether the bind itself succeeds is decided by the
            // server's response to the bind request.
            loginResp.setErrorCode(1);
            onLoginResponse(loginResp);
        } else if (requestCode == 1000 && data != null) {
            // 快手H5授权返回
            showLoading();
            // Building the H5 response and caching the code run off the UI thread, and
            // onLoginResponse is then called from that worker thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    H5LoginResponse h5Response = new H5LoginResponse(data);
                    String code = h5Response.getCode();
                    // An empty code does not stop the flow: it is still cached and sent as the
                    // OAuth code of the "ks" bind request.
                    if (TextUtils.isEmpty(code)) {
                        new GameLoginResponse().setErrorMsg(h5Response.getErrorMsg());
                    }
                    MultiGame.getInstance().cacheOAuthCode(code);
                    GameLoginResponse loginResp = new GameLoginResponse();
                    loginResp.setGameToken(KwaiUserDispatcher.getInstance().getLoginGameToken());
                    loginResp.setChannel("ks");
                    loginResp.setOAuthCode(code);
                    loginResp.setErrorCode(1);
                    onLoginResponse(loginResp);
                }
            });
        } else if (requestCode == 1000 && resultCode == 1014) {
            bindResultCallBack(ResultCode.BIND_FAIL_CANCEL_BY_USER, "bind cancel by user", "ks");
        }
    }


    /**
     * Request codes passed to executeThirdLoginReqeuest and matched in onActivityResult; they must
     * stay distinct from each other and from 1000.
     */
    private static final int REQUEST_CODE_WX = 1;
    private static final int REQUEST_CODE_QQ = 2;
    private static final int REQUEST_CODE_TAPTAP = 3;

    /**
     * 显示解绑对话框
     */
    private void showUnbindConfirmDialog(final String channel) {
        String channelString = "";
        if (channel.equals("ks")) {
            channelString = "快手账号";
        } else if (channel.equals("wechat")) {
            channelString = "微信";
        } else if (channel.equals("qq")) {
            channelString = "QQ";
        } else if (channel.equals("taptap")) {
            channelString = "TapTap";
        }
        String title = "提示";
        String string = String.format(ResourceManager.getString(getActivity(), "kwai_unbind_confirm_message"), channelString);
        String confirm = "解除绑定";
        String cancel = "取消";

        SDKReport.report("allin_sdk_account_unbind_dialog_show", Collections.<String, String>emptyMap());

        TipDialog.showTip(getActivity(), title, string, cancel, confirm,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        Map<String, String> map = new HashMap<>();
                        map.put("button", "1");
                        SDKReport.report("allin_sdk_account_unbind_dialog_click", map);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        // The unbind starts only when the clicked view is a TextView; any other
                        // view does nothing, not even the report.
                        if (v instanceof TextView) {
                            Map<String, String> map = new HashMap<>();
                            map.put("button", "0");
                            SDKReport.report("allin_sdk_account_unbind_dialog_click", map);
                            unbind(channel);
                        }
                    }
                });
    }

    /**
     * Sends the unbind with the parasitic game id and token from MultiGame, not the token passed
     * in the bundle. On success the channel is removed from the list, the rows are redrawn and the
     * caller is told; on any failure the list is left unchanged.
     */
    private void unbind(final String channel) {
        KwaiUnBindRequest unbindRequest = KwaiHttp.ins().create(KwaiUnBindRequest.class);
        unbindRequest.unBindRequest(
                channel,
                MultiGame.getInstance().getCurrentParasiticAppId(),
                MultiGame.getInstance().getParasiticGameToken().getGameId(),
                MultiGame.getInstance().getCurrentParasiticGameToken()
        ).subscribe(new KwaiHttp.KwaiHttpSubscriber<UnBindRequestResult>() {
            @Override
            public void onResponse(UnBindRequestResult result) {
                if (result.isSuccess()) {

                    // Only the four third-party channels are removed; any other channel string
                    // leaves the list unchanged even on success.
                    if (channel.equals("qq")) {
                        mHadBindChannels.remove("qq");
                    } else if (channel.equals("wechat")) {
                        mHadBindChannels.remove("wechat");
                    } else if (channel.equals("ks")) {
                        mHadBindChannels.remove("ks");
                    } else if (channel.equals("taptap")) {
                        mHadBindChannels.remove("taptap");
                    }
                    refreshViews();
                    unBindResultCallBack(ResultCode.UNBIND_SUCCESS, "unbind success", channel);
                    ToastManager.showToast(getActivity(), "解绑成功");
                    SDKReport.report("allin_sdk_account_unbind_successful", Collections.<String, String>emptyMap());
                } else {
                    unBindResultCallBack(ResultCode.UNBIND_FAIL_RESPONSE_FAIL, result.getMsg(), channel);
                    SDKReport.report("allin_sdk_account_unbind_failed", Collections.<String, String>emptyMap());
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                unBindResultCallBack(ResultCode.UNBIND_FAIL_DEFAULT, "unbind fail", channel);
            }
        });
    }

    /**
     * Fetches the user's bound accounts. This is the gate for single-channel mode: the bind or
     * unbind starts only after a successful response.
     */
    private void requestUserInfo() {
        if (TextUtils.isEmpty(mGameId)) {
            Flog.e(TAG, "initParams:gameId is empty");
            return;
        }
        if (TextUtils.isEmpty(mGameToken)) {
            Flog.e(TAG, "initParams:gameToken is empty");
            return;
        }
        KwaiHttp.ins().create(UserInfoRequest.class)
                .requestUserInfo(MultiGame.getInstance().getCurrentParasiticAppId(), mGameId, mGameToken)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<User>() {
                    @Override
                    public void onResponse(User user) {
                        // A response that is not successful is ignored, with no toast, no finish
                        // and no single-channel operation.
                        if (user.isSuccess()) {
                            final List<PlatformAccountBean> vals = user.getPlatform_account();
                            // The list and the views are touched on the UI thread; the merge
                            // happens before dispatch, so the already-bound checks see the
                            // server's state.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mHadBindChannels.addAll(vals);
                                    refreshViews();
                                    // Both single-channel methods do nothing on the full screen,
                                    // so this dispatch is harmless there.
                                    if (OPERATE_UNBIND.equals(mOperateType)) {
                                        unBindSingleChannel();
                                    } else {
                                        bindSingleChannel();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A network failure closes the view after a toast; no bind or unbind
                        // result is sent.
                        ToastManager.showToast(getActivity(), "网络错误，请重新进入");
                        finish();
                    }
                });
    }

    /**
     * Single-button dialog that only shows the message; it has no click action.
     */
    private void showErrorDialog(String error) {
        //弹出提示框
        String title = "提示";
        String message = error;
        String confirm = "我知道了";
        String cancel = null;
        TipDialog.showSimpleTip(getActivity(), title, message, confirm, null);
    }

    /**
     * Click analytics: bingType encodes the channel ("ks"→"1", "wechat"→"2", "qq"→"3",
     * "passport"→"0", "taptap"→"8", anything else→""), and clickType is the bound flag passed in.
     */
    private void reportClick(String channel, String isBind) {
        Map<String, String> map = new HashMap<>();
        String bindType = channel.equals("ks") ? "1" :
                channel.equals("qq") ? "3" :
                        channel.equals("wechat") ? "2" :
                                channel.equals("passport") ? "0" :
                                        channel.equals("taptap") ? "8" : "";
        map.put("bingType", bindType);
        map.put("clickType", isBind);
        // The login type is added only when a login game token exists.
        GameToken loginGameToken = KwaiUserDispatcher.getInstance().getLoginGameToken();
        if (loginGameToken != null) {
            map.put("loginType", loginGameToken.getLoginType());
        }
        SDKReport.report("allin_sdk_account_mannagement_click", map);
    }

    @Override
    public void finish() {
        super.finish();
        if (null != mEventHandler) {
            mEventHandler.unRegister();
        }
        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_ACCOUNT_MANAGER).removeCallBack();
    }

    /**
     * Closes the view on logout; registered in initData and unregistered in finish.
     */
    private class EventHandler extends KwaiEventHandler implements LogoutEvent {

        @Override
        public void logout() {
            finish();
        }
    }

    /**
     * @param errorCode 错误类型
     * @param message   描述
     * @param channel   渠道名
     */
    private void bindResultCallBack(int errorCode, String message, String channel) {
        try {
            Flog.e(TAG, "code:" + errorCode + " message:" + message + " channel: " + channel);
            // A successful "ks" bind also updates the cached user's bound channels and refreshes
            // the coupon hint, which depends on that list.
            if (errorCode == ResultCode.BIND_SUCCESS && "ks".equals(channel)) {
                //刷新优惠券提示
                User user = KwaiUserDispatcher.getInstance().getUserInfo();
                if (user != null) {
                    user.getBind_channel().add("ks");
                    CouponManager.getInstance().showCouponHint(user, false, null);
                }
            }
            switch (errorCode) {
                case ResultCode.BIND_SUCCESS:
                    message = "绑定成功";
                    break;
                case ResultCode.BIND_FAIL_HAS_BEAN_BIND:
                    message = "账号已经绑定";
                    break;
                case ResultCode.BIND_FAIL_CHANNEL_UNSUPPORTED:
                    message = "渠道暂不支持";
                    break;
                case ResultCode.LOGIN_FAIL_CANCEL_BY_USER:
                case ResultCode.BIND_FAIL_CANCEL_BY_USER:
                    message = "用户取消";
                    break;
                case ResultCode.BIND_FAIL_APP_UNINSTALL:
                    message = "应用未安装";
                    break;
                case ResultCode.BIND_FAIL_RESPONSE_FAIL:
                    // 保留传入的错误描述
                    break;
                default:
                    message = "绑定失败";
                    break;
            }
            // A null channel is sent as an empty string.
            if (TextUtils.isEmpty(channel)) {
                channel = "";
            }
            JSONObject object = new JSONObject();
            object.put("action", "bind");
            object.put("errorCode", errorCode);
            object.put("message", message);
            object.put("channel", channel);

            // Set before sending and never reset, so after any bind result the close button no
            // longer sends a cancel.
            isBindResultCallback = true;
            KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_ACCOUNT_MANAGER).callbackUnRemove(object.toString());
            // On the full screen the view stays open, so several bind results can be sent over its
            // lifetime.
            if (isSingleChannelBind()) {//仅限单渠道绑定时返回
                dismissLoading();
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param errorCode 错误类型
     * @param message   描述
     * @param channel   渠道名
     */
    private void unBindResultCallBack(int errorCode, String message, String channel) {
        try {
            Flog.e(TAG, "code:" + errorCode + " message:" + message + " channel: " + channel);
            // A successful "ks" unbind removes "ks" from the cached user's channels before
            // refreshing the coupon hint.
            if (errorCode == ResultCode.UNBIND_SUCCESS && "ks".equals(channel)) {
                //刷新优惠券提示
                User user = KwaiUserDispatcher.getInstance().getUserInfo();
                if (user != null) {
                    if (user.getBind_channel().contains("ks")) {
                        user.getBind_channel().remove("ks");
                    }
                    CouponManager.getInstance().showCouponHint(user, false, null);
                }
            }
            // On any successful unbind, the channel is also cleared from the login history, so it
            // is no longer offered as a past login type.
            if (errorCode == ResultCode.UNBIND_SUCCESS) {
                KwaiLoginPresenter.getInstance().clearHistoryLoginType(channel);
            }

            // Only UNBIND_FAIL_RESPONSE_FAIL keeps the server's text; UNBIND_FAIL_CHANNEL_UNBIND
            // and other codes fall to the generic failure message.
            switch (errorCode) {
                case ResultCode.UNBIND_SUCCESS:
                    message = "解绑成功";
                    break;
                case ResultCode.UNBIND_FAIL_RESPONSE_FAIL:
                    // 保留服务端返回的错误描述
                    break;
                case ResultCode.BIND_FAIL_CHANNEL_UNSUPPORTED:
                    message = "渠道暂不支持";
                    break;
                default:
                    message = "解绑失败";
                    break;
            }
            if (TextUtils.isEmpty(channel)) {
                channel = "";
            }
            JSONObject object = new JSONObject();
            object.put("action", "unbind");
            object.put("errorCode", errorCode);
            object.put("message", message);
            object.put("channel", channel);
            KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_ACCOUNT_MANAGER).callbackUnRemove(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
