/*
 * Routes the game's user-account calls to the user plugin returned by getPlugin, checking
 * isSupport first for each one. The calls cover login, logoff, the float window, real-name and
 * anti-addiction checks, account switching, binding, product queries and user info. A single
 * shared instance keeps the login state: the game token, user, passport info, listeners, login
 * flag, role level, report model and black-tag token. Login may first launch a permission activity
 * and park a retry in mPendingRunnable, which onRequestPermissionsResult replays later. Most
 * plugin calls are posted to the UI thread. The token and login flag are set by handleGameToken
 * and loginSuccess and cleared by the logoff paths.
 */
package com.kwai.common.plugins.router;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.ICallback;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.antiaddict.AllInRealNameListener;
import com.kwai.common.antiaddict.CertificationInfo;
import com.kwai.common.communityrn.CommunityRNManager;
import com.kwai.common.internal.AllInImeiPermissionRequestActivity;
import com.kwai.common.internal.event.KwaiEventCenter;
import com.kwai.common.internal.event.event.GamePurchaseEvent;
import com.kwai.common.internal.event.event.LogoutEvent;
import com.kwai.common.internal.gson.Gson;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.log.LogImpl;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.internal.upgrade.UpdateManager;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.mock.dynamiccheck.MockDynamicIntercept;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.login.request.KwaiLoginRequest;
import com.kwai.common.pay.model.ProductDetail;
import com.kwai.common.pay.model.QueryProductListResult;
import com.kwai.common.pay.request.IQueryProductList;
import com.kwai.common.permission.PermissionLimitManager;
import com.kwai.common.plugins.IUserImpl;
import com.kwai.common.plugins.interfaces.IPlugins;
import com.kwai.common.plugins.interfaces.IUser;
import com.kwai.common.plugins.interfaces.IUserV2;
import com.kwai.common.user.AllInExtendListener;
import com.kwai.common.user.AllInUserInfoListener;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.PassportInfo;
import com.kwai.common.user.User;
import com.kwai.common.user.UserInfoManager;
import com.kwai.common.user.UserType;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.user.gift.KwaiGameCertListener;
import com.kwai.common.user.login.model.BlackTagLoginToken;
import com.kwai.common.user.login.model.LoginStatusType;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NoneUtil;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.kwaigame.client.feedback.AllInFeedBackClient;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Extends the base dispatcher typed on IUser, so getPlugin yields the user plugin. It also
 * implements IUserV2 itself, so callers always get the V2 entry points. Each V2 method checks with
 * instanceof whether the plugin is an IUserV2 before forwarding.
 */
public class KwaiUserDispatcher extends KwaiBaseDispatcher<IUser> implements IPlugins, IUserV2 {

    private static final String TAG = "User";
    /**
     * Starts as NONE_LOGIN and is set to LOGINING just before the plugin's login runs. Any other
     * value comes from setLoginStatusType.
     */
    private LoginStatusType loginStatusType = LoginStatusType.NONE_LOGIN;
    /**
     * Created eagerly when the class loads; parasiticGameLogin reads the host token through this
     * instance.
     */
    private static KwaiUserDispatcher sInstance = new KwaiUserDispatcher();
    /**
     * Holds the wrapped listener from the latest login, logoff or refreshToken call. Many methods
     * send their error callbacks here, and fall back to the global SDK listener when it is null.
     */
    private AllInUserListener userListener;
    private AllInRealNameListener realNameListener;
    private KwaiGameCertListener kwaiGameCertListener;
    /**
     * Null until handleGameToken runs and reset to null by logoff. The id and token getters turn
     * null into "".
     */
    private GameToken mGameToken;
    private String mGameUserId;
    /**
     * Set by reportExtraData. getGameRoleLevel reports "0" while it is empty.
     */
    private String mGameRoleLevel;

    private User mUser;
    private PassportInfo mPassportInfo;
    private ReportModel mReportModel;
    private BlackTagLoginToken mBlackTokenToken;
    /**
     * Static count of permission prompts still waiting; login increments it before launching the
     * permission activity and the retry decrements it. With no results forwarded, the first three
     * login calls each prompt: the third takes it to 3 and logs the exception. The fourth sees 3,
     * fails the "< 3" test and goes straight to the plugin.
     */
    private static int mLoginTime = 0;

    /**
     * Set by loginSuccess and cleared by logoff(). queryProductDetails reads it to choose between
     * the server fallback and the "not login" error.
     */
    private boolean mLoginSuccess = false;

    /**
     * The parked login retry, held from the moment the permission activity launches until
     * onRequestPermissionsResult posts it. It clears itself when it runs.
     */
    private Runnable mPendingRunnable = null;

    /**
     * Passes the listener through MockDynamicIntercept, which may return a wrapper. The returned
     * object is what gets stored and called back.
     */
    private AllInUserListener getWrapperListener(AllInUserListener callBack) {
        return MockDynamicIntercept.getInstance().getAllinUserListenerWrapper(callBack);
    }

    public static KwaiUserDispatcher getInstance() {
        return sInstance;
    }

    /**
     * Starts with an empty User and PassportInfo and a game user id of "", so their getters return
     * non-null values before any login.
     */
    public KwaiUserDispatcher() {
        mUser = new User();
        mPassportInfo = new PassportInfo();
        mGameUserId = "";
    }

    /**
     * Passes a null login type, so the main login skips the V2 branch and uses the plugin's plain
     * login.
     */
    public void login(AllInUserListener userListener, boolean canRequestPermission) {
        login(userListener, null, canRequestPermission);
    }


    /**
     * Returns false when login is parked waiting for permissions. In the V2 branch it returns
     * whether the plugin can log in with this type without UI. Otherwise it returns true, even
     * when the call is unsupported and 1004 is reported.
     */
    @Override
    public boolean login(
            AllInUserListener ali, UserType.Login loginType, boolean canRequestPermission) {
        Flog.d(TAG, "开始登录流程:" + loginType);
        // Replaces the stored listener before validating it, so later error callbacks from other
        // methods go to this wrapper. A null result throws instead of starting login.
        this.userListener = getWrapperListener(ali);

        if (userListener == null) {
            Flog.d(TAG, "userListener is null");
            throw new InvalidParameterException("userListener is null");
        }

        // This flag only decides whether a prompt may be shown. The missing permissions themselves
        // are collected one by one below.
        boolean hasPermission = PermissionLimitManager.getInstance().checkLoginPermission();
        Flog.d("login", "hasPermission:" + hasPermission + " need check:" + canRequestPermission);

        //需要权限的代码
        List<String> perms = new ArrayList<>();
        // Defaults to the storage request code and switches to the phone-state code when
        // phone-state is missing. With both permissions missing, the phone-state code is used.
        // onRequestPermissionsResult accepts either code.
        int requestCode = PermissionUtil.PermissionType.READ_WRITE_EXTERNAL_STORAGE.getRequestCode();

        // When the property is "true" in any letter case, phone-state is never collected and the
        // prompt below is skipped entirely.
        String skipLoginPermission = GlobalData.getPropertieByKey("skip_login_permission", "false");
        boolean isSkipLoginPermission = ("true".equalsIgnoreCase(skipLoginPermission));
        Flog.d(TAG, "skip_login_permission:" + isSkipLoginPermission);

        // Outside the overseas environment, each permission not yet granted is added to the list.
        if (!PermissionLimitManager.getInstance().isPermissionOverseaEnv()) {
            if (!isSkipLoginPermission && !PermissionUtil.checkPermission("android.permission.READ_PHONE_STATE")) {
                perms.add("android.permission.READ_PHONE_STATE");
                requestCode = PermissionUtil.PermissionType.READ_PHONE_STATE.getRequestCode();
            }
        }
        if (!PermissionLimitManager.getInstance().isPermissionOverseaEnv()) {
            if (!PermissionUtil.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                perms.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
        }

        String[] permissions = perms.toArray(new String[perms.size()]);

        // The filtered array only decides whether a prompt is needed. The permission activity
        // below receives the full collected array.
        String[] requestPermissions = PermissionLimitManager.getInstance().getRequestPermission(permissions);

        // In proxy mode the request goes to PermissionLimitManager and login carries on without
        // waiting for a result.
        boolean isProxy = PermissionLimitManager.getInstance().isPermissionProxy();
        if (isProxy) {
            PermissionLimitManager.getInstance().permissionProxy(requestCode, permissions);
        }

        if (!isSkipLoginPermission && !isProxy && requestPermissions.length > 0) {
            // Prompts only when the manager reports the login permission missing, the caller
            // allows prompting, and fewer than three prompts are pending.
            if (!hasPermission && canRequestPermission && mLoginTime < 3) {//申请权限
                Flog.d("login", "wait Permission callBack");
                // With no last activity, or below API 23, login falls through to the plugin
                // without prompting.
                Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
                if (activity != null) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        String[] finalPermissions = permissions;
                        int finalRequestCode = requestCode;

                        // The retry calls login with canRequestPermission false, so it can never
                        // prompt again. It decrements the counter that was incremented just below.
                        mPendingRunnable = new Runnable() {
                            @Override
                            public void run() {
                                mPendingRunnable = null;
                                mLoginTime--;
                                login(ali, loginType, false);
                            }
                        };

                        mLoginTime++;
                        if (mLoginTime > 2) {
                            Flog.logException(new IllegalStateException(" This method \"onRequestPermissionsResult\" is not implemented on the activity"));
                        }
                        AllInImeiPermissionRequestActivity.startActivityForRequestPermission(activity, finalPermissions, finalRequestCode);
                        // Login has not started yet; onRequestPermissionsResult replays the parked
                        // retry later.
                        return false;
                    }
                }
            }
        }

        IUser iUser = getPlugin();

        // The V2 path needs a non-null login type, "login-v2" support and a plugin that is an
        // IUserV2.
        if (loginType != null && isSupport("login-v2") && iUser instanceof IUserV2) {
            Flog.d("login", "v2 login");
            // If the plugin cannot handle this type without UI, nothing is started and false is
            // returned.
            boolean isSupportLoginWithoutUi = ((IUserV2) iUser).isSupportLoginWithoutUi(loginType);
            if (isSupportLoginWithoutUi) {
                // Parasitic games skip the update check and log in directly.
                if (isParasiticGameLogin()) {//寄生游戏直接登录
                    parasiticGameLogin();
                } else {
                    // The plugin's login runs, and the status becomes LOGINING, only after the
                    // update check finishes or times out.
                    UpdateManager.getInstance().checkUpdateWithTimeOut(new Runnable() {
                        @Override
                        public void run() {
                            loginStatusType = LoginStatusType.LOGINING;
                            ((IUserV2) iUser).login(ali, loginType, canRequestPermission);
                        }
                    });
                }
            }
            return isSupportLoginWithoutUi;
        } else if (isSupport("login")) {
            Flog.d(TAG, "call sdk login support");
            if (isParasiticGameLogin()) {//寄生游戏直接登录
                parasiticGameLogin();
            } else {
                UpdateManager.getInstance().checkUpdateWithTimeOut(new Runnable() {
                    @Override
                    public void run() {
                        loginStatusType = LoginStatusType.LOGINING;
                        iUser.login();
                    }
                });
            }
        } else {
            Flog.d(TAG, "sdk not support");
            userListener.onError(1004, "This method does not support");
        }
        return true;
    }

    /**
     * True only inside a parasitic game whose channel is not "ks" in any letter case. For example,
     * channel "KS" inside a host returns false, so the normal plugin login is used.
     */
    private boolean isParasiticGameLogin() {
        String channel = DataUtil.getChannel();
        return MultiGame.getInstance().isInParasiticGame() && !"ks".equalsIgnoreCase(channel);
    }

    /**
     * 寄生游戏直接使用 宿主游戏的token登录
     */
    private void parasiticGameLogin() {
        // Converts the host token with a "pack_token_conv" request for the current parasitic app
        // id. The converted token is cached in MultiGame, and this instance's mGameToken is left
        // as it is.
        Flog.d(TAG, "parasiticGameLogin start......");

        GameToken gameToken = getInstance().getLoginGameToken();

        // The host has not logged in, so there is no token to convert; the listener gets 1023.
        if (gameToken == null) {
            callLoginErrorHostGameNotLogin();
            return;
        }
        KwaiHttp.ins().create(KwaiLoginRequest.class)
                .login("pack_token_conv", MultiGame.getInstance().getCurrentParasiticAppId(),
                        getInstance().getGameId(), getInstance().getGameToken())
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<GameLoginBean>() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        Flog.d(TAG, "onFailure: " + e.getMessage());
                        if (userListener != null) {
                            // Network or server failure reaches the listener as 1008 with the
                            // exception message.
                            userListener.onError(1008, e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(GameLoginBean data) {
                        // Builds the parasitic token from the response, passing three false flags
                        // and the new-user value the server returned.
                        GameToken gameToken = new GameToken(data.getGame_id(), data.getGame_token(),
                                data.getToken_sign(), false, false, false,
                                data.isNew_user());
                        GameLoginBean.CertificationBean certificationBean = data.getCertification();
                        // Certification details are copied only when the response includes them.
                        if (certificationBean != null) {
                            CertificationInfo certificationInfo = new CertificationInfo();
                            certificationInfo.setCanClose(certificationBean.isCanClose());
                            certificationInfo.setMessage(certificationBean.getMessage());
                            certificationInfo.setCertificate(certificationBean.isCertificate());
                            certificationInfo.setRemind(certificationBean.isRemind());
                            gameToken.setCertificationInfo(certificationInfo);
                        }

                        gameToken.setUid(data.getUid());
                        // queryUserInfo reads this cached token when running inside a parasitic
                        // game.
                        MultiGame.getInstance().cacheParasiticGameToken(gameToken);
                        GameLoginResponse response = new GameLoginResponse();
                        response.setErrorCode(data.getResult());
                        response.setErrorMsg(data.getErrorMsg());
                        response.setGameToken(gameToken);
                        response.setSwitchAccount(false);
                        response.setCommand("kwai.localtoken.login");
                        // The listener receives this AccountModel. Its SDK user id is the
                        // converted token's game id.
                        AccountModel accountModel = new AccountModel();
                        accountModel.setSdkUserId(gameToken.getGameId());
                        accountModel.setSdkToken(gameToken.getGameToken());
                        accountModel.setSdkTokenSign(gameToken.getTokenSign());
                        accountModel.setNewUser(gameToken.isNewUser());
                        // The full token JSON is attached as the extension only in debug builds.
                        if (KwaiGameConstant.DEBUG) {
                            accountModel.setExtension(gameToken.toJSON());
                        }
                        if (userListener != null) {
                            userListener.onSuccess(accountModel);
                        }
                    }
                });
    }

    public void callLoginErrorHostGameNotLogin() {
        if (userListener != null) {
            userListener.onError(1023, "host game need login");
        }
    }

    /**
     * A null listener keeps the one already stored. The logout event and the User reset happen
     * whether or not the plugin supports logoff. Both happen before the plugin's logoff, which is
     * only posted to the UI thread. The game token is not cleared here.
     */
    public void logoff(AllInUserListener ali) {
        if (ali != null) {
            userListener = getWrapperListener(ali);
        }
        if (isSupport("logoff")) {
            IUser iUser = getPlugin();
            // 在主线程调用插件
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    iUser.logoff();
                }
            });
        } else {
            // Same fallback as elsewhere in this class: the error goes to the stored listener when
            // there is one, otherwise to the global SDK listener.
            if (userListener != null) {
                userListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            }
        }
        KwaiEventCenter.getInstance().post(LogoutEvent.class).logout();
        mUser = new User();
    }

    public void showFloat(Activity context) {
        if (isSupport("showFloat")) {
            // 在主线程调用插件
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    // The plugin is fetched when the posted task runs, not when showFloat is
                    // called.
                    getPlugin().showFloat(context);
                }
            });

        } else {
            if (userListener != null) {
                userListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            }
        }
    }

    public void showAccountCenter(final Activity context) {
        // Unlike showFloat, the plugin is captured before the support check and that instance is
        // used when the task runs.
        IUser iUser = getPlugin();
        if (isSupport("showAccountCenter")) {
            // 在主线程调用插件
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    iUser.showAccountCenter(context);
                }
            });

        } else {
            if (userListener != null) {
                userListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            }
        }
    }

    public void hideFloat(Activity context) {
        if (isSupport("hideFloat")) {
            // 在主线程调用插件
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    getPlugin().hideFloat(context);
                }
            });
        } else {
            if (userListener != null) {
                userListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            }
        }
    }

    public void realNameRegister(AllInRealNameListener durationLimitListener) {
        // Stored even when null. realNameRegister, queryAntiAddiction and registerRealNameListener
        // share this field, so the latest caller's listener is the one getRealNameListener
        // returns.
        realNameListener = durationLimitListener;
        if (isSupport("realNameRegister")) {
            // 在主线程调用插件
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    getPlugin().realNameRegister();
                }
            });

        } else {
            if (realNameListener != null) {
                realNameListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            }
        }
    }

    public void queryAntiAddiction(AllInRealNameListener realNameListener) {
        this.realNameListener = realNameListener;
        if (isSupport("queryAntiAddiction")) {
            // 在主线程调用插件
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    getPlugin().queryAntiAddiction();
                }
            });

        } else {
            if (this.realNameListener != null) {
                this.realNameListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            }
        }
    }

    /**
     * When the key or the IUserV2 plugin is missing, nothing happens and no error is reported.
     */
    @Override
    public void closeFloat() {
        final IUser iUser = getPlugin();
        if (isSupport("close_float") && iUser instanceof IUserV2) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    ((IUserV2) iUser).closeFloat();
                }
            });
        }
    }

    /**
     * Never touches the plugin; the amount goes out only as a GamePurchaseEvent.
     */
    @Override
    public void reportGameConsumption(double consumption) {
        Flog.d("KwaiUserDispatcher", "call reportGameConsumption:");
        KwaiEventCenter.getInstance().post(GamePurchaseEvent.class).gameConsumption(consumption);
    }

    public void switchLogin() {
        if (isSupport("switchLogin")) {
            // Switching needs a non-empty game id, which means a token set by handleGameToken;
            // otherwise the error is 2011.
            if (NoneUtil.isValidString(getGameId())) {
                // 在主线程调用插件
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        getPlugin().switchLogin();
                    }
                });
            } else {
                if (userListener != null) {
                    userListener.onError(2011, "need login first");
                } else {
                    GlobalData.getAllInSdkListener().onError(2011, "need login first");
                }
            }

        } else {
            if (userListener != null) {
                userListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            }
        }
    }

    @Override
    public void gameExtend(String channelId, String opCode, String jsonData, AllInExtendListener gameExtendRequestListener) {
        Flog.d("KwaiUserDispatcher", "call gameExtend:");
        final IUser iUser = getPlugin();
        if (isSupport("GAME_EXTEND") && iUser instanceof IUserV2) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    ((IUserV2) iUser).gameExtend(channelId, opCode, jsonData, gameExtendRequestListener);
                }
            });
        } else {
            // When unsupported, the error goes only to the global SDK listener. The listener
            // passed in is not called.
            GlobalData.getAllInSdkListener().onError(1004, "This method 'gameExtend' does not support");
        }
    }

    @Override
    public void queryUserInfo(final AllInUserInfoListener callback) {
        Flog.d("KwaiUserDispatcher", "call queryUserInfo:");
        // A null callback means nothing is queried.
        if (callback == null) {
            return;
        }

        // UserInfoManager.queryUserInfo runs synchronously here, off the UI thread, and only the
        // final result is posted back to the UI thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String gameId = "";
                String gameToken = "";
                // Parasitic games use the token cached by parasiticGameLogin, not mGameToken.
                if (MultiGame.getInstance().isInParasiticGame()) {
                    if (MultiGame.getInstance().getParasiticGameToken() != null) {
                        gameId = MultiGame.getInstance().getParasiticGameToken().getGameId();
                    }
                    if (MultiGame.getInstance().getParasiticGameToken() != null) {
                        gameToken = MultiGame.getInstance().getParasiticGameToken().getGameToken();
                    }
                } else {
                    if (mGameToken == null) {
                        Flog.e(TAG, "current mGameToken is empty!");
                        // Early exits reply with an empty User directly on the background thread,
                        // without posting to the UI thread.
                        callback.onResult(new User());
                        return;
                    }
                    gameId = mGameToken.getGameId();
                    gameToken = mGameToken.getGameToken();

                }
                // A token with an empty id or token string also ends in an empty User.
                if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameToken)) {
                    Flog.e(TAG, "current gameId or gameToken is empty!");
                    callback.onResult(new User());
                    return;
                }
                final User user = UserInfoManager.queryUserInfo(gameId, gameToken);
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(user);
                    }
                });
            }
        });


    }

    @Override
    public boolean bind() {
        final IUser iUser = getPlugin();
        // Returns true only when the call was posted. Unlike bind(loginType), an unsupported call
        // reports no error.
        if (isSupport("bind") && iUser instanceof IUserV2) {
            // 在主线程调用插件
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    ((IUserV2) iUser).bind();
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public boolean isSupportLoginWithoutUi(UserType.Login loginType) {
        IUser iUser = getPlugin();
        // Same three conditions that choose the V2 branch in login.
        return isSupport("login-v2") && iUser instanceof IUserV2 && ((IUserV2) iUser).isSupportLoginWithoutUi(loginType);
    }

    @Override
    public boolean refreshToken(AllInUserListener aluListener) {
        // The wrapped listener is stored, but the plugin receives the listener exactly as passed
        // in. Unsupported calls return false and report no error.
        this.userListener = getWrapperListener(aluListener);

        final IUser iUser = getPlugin();
        if (isSupport("REFRESH_TOKEN") && iUser instanceof IUserV2) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    ((IUserV2) iUser).refreshToken(aluListener);
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void switchLogin(final UserType.Login loginType) {

        IUser iUser = getPlugin();
        // Uses the "SWITCH_ACCOUNT" key. Unlike the no-argument switchLogin, it does not require a
        // game id first.
        if (isSupport("SWITCH_ACCOUNT") && iUser instanceof IUserV2) {
            // 在主线程调用插件
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    ((IUserV2) iUser).switchLogin(loginType);
                }
            });
        } else {
            if (userListener != null) {
                userListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            }
        }
    }

    @Override
    public boolean bind(final UserType.Login loginType) {
        final IUser iUser = getPlugin();
        if (isSupport("bind_v2") && iUser instanceof IUserV2) {
            // 在主线程调用插件
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    ((IUserV2) iUser).bind(loginType);
                }
            });
            return true;
        } else {
            if (userListener != null) {
                userListener.onError(1004, "This method does not support");
            } else {
                GlobalData.getAllInSdkListener().onError(1004, "This method does not support");
            }
        }
        return false;
    }

    @Override
    public void queryProductDetails(final List<String> skuList, final boolean isSubscribe, String jsonData,
                                    final ICallback<List<ProductDetail>> callback) {
        Flog.d("KwaiUserDispatcher", "call queryProductDetails:");
        final IUser iUser = getPlugin();
        // Without "projectDetails" support or an IUserV2 plugin, the product list comes from the
        // server instead. That fallback runs only after loginSuccess; otherwise the callback gets
        // 2004.
        if (!isSupport("projectDetails") || !(iUser instanceof IUserV2)) {
            if (isLoginSuccess()) {
                queryProductList(callback);
            } else {
                if (callback != null) {
                    callback.onError(2004, "not login");
                }
            }
            return;
        }
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                ((IUserV2) iUser).queryProductDetails(skuList, isSubscribe, jsonData, callback);
            }
        });
    }

    private void queryProductList(final ICallback<List<ProductDetail>> callback) {
        // Uses the current token, which is "" for both values when no token has been set.
        String gameId = getGameId();
        String gameToken = getGameToken();
        KwaiHttp.ins().create(IQueryProductList.class)
                .queryProductList(DataUtil.getAppId(), gameId, gameToken).subscribe
                (new KwaiHttp.KwaiHttpSubscriber<QueryProductListResult>() {
                    @Override
                    public void onFailure(Exception e) {
                        Flog.d(TAG, "queryProductList onFailure: " + e.getMessage());
                        if (callback != null) {
                            callback.onError(1008, e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(QueryProductListResult data) {
                        Flog.d(TAG, "queryProductList onResponse: " + "code:" + data.getCode() + " msg:" + data.getMessage());
                        if (data.isSuccess()) {
                            List<QueryProductListResult.DataBean> dataBeans = data.getData();
                            List<ProductDetail> details = new LinkedList<>();
                            for (QueryProductListResult.DataBean dataBean : dataBeans) {
                                ProductDetail productDetail = new ProductDetail();
                                productDetail.setDes(dataBean.getProductDesc());
                                productDetail.setProductId(dataBean.getProductId());
                                // Price is the money value as text and the micros price is money
                                // times one million. For example, money 6 gives "6" and 6000000.
                                productDetail.setPrice("" + dataBean.getMoney());
                                productDetail.setPrice_currency_code(dataBean.getCurrency());
                                productDetail.setMicros_price(dataBean.getMoney() * 1000 * 1000);
                                productDetail.setTitle(dataBean.getProductName());
                                // The raw server entry is kept as JSON so callers can read fields
                                // that ProductDetail does not map.
                                productDetail.setRawData(new Gson().toJson(dataBean));
                                details.add(productDetail);
                            }
                            if (callback != null) {
                                callback.onSuccess(details);
                            }

                        } else {
                            if (callback != null) {
                                // A server-side failure passes the server's own code and message
                                // to the callback.
                                callback.onError(data.getCode(), data.getMessage());
                            }
                        }

                    }
                });
    }

    /**
     * The host activity must forward its permission results here, or the parked login never
     * resumes. Only the two login request codes trigger the retry. The grant results are not
     * checked, so the retry runs whether permissions were granted or denied. It runs after 300 ms
     * on the UI thread.
     */
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        Flog.d(TAG, "onRequestPermissionsResult:" + requestCode + "/" + Arrays.deepToString(permissions));
        boolean isReTry = false;
        if (requestCode == (PermissionUtil.PermissionType.READ_WRITE_EXTERNAL_STORAGE.getRequestCode())
                || requestCode == (PermissionUtil.PermissionType.READ_PHONE_STATE.getRequestCode())) {
            isReTry = true;
        }

        // With no parked retry, for example when this request did not come from login, nothing
        // happens.
        if (isReTry && mPendingRunnable != null) {
            ThreadUtil.executeUIDelay(mPendingRunnable, 300);
        }
    }

    public void handleGameToken(GameToken gameToken) {
        mGameToken = gameToken;
    }

    /**
     * A null user is stored as it is. The crash-report user id is updated only for a non-null
     * user.
     */
    public void handleUserInfo(User mUser) {
        this.mUser = mUser;
        if (mUser != null) {
            LogImpl.getInstance().addCrashReportParam(LogImpl.KEY_USERID, mUser.getGame_id());
        }
    }

    public void loginSuccess() {
        mLoginSuccess = true;
        // The feedback channel is registered on every successful login.
        AllInFeedBackClient.registerFeedBack();//注册反馈渠道
    }

    /**
     * Resets only local state; it makes no plugin call, posts no event and leaves the listeners
     * and loginStatusType as they are.
     */
    public void logoff() {
        mGameToken = null;
        mUser = new User();
        mPassportInfo = new PassportInfo();
        mLoginSuccess = false;
    }

    public AllInUserListener getListener() {
        return this.userListener;
    }

    public AllInRealNameListener getRealNameListener() {
        return realNameListener;
    }

    public void registerRealNameListener(AllInRealNameListener aaaListener) {
        this.realNameListener = aaaListener;
    }

    public User getUserInfo() {
        return mUser;
    }

    public String getGameId() {
        if (mGameToken == null) {
            return "";
        }

        return mGameToken.getGameId();
    }

    public String getGameToken() {
        if (mGameToken == null) {
            return "";
        }

        return mGameToken.getGameToken();
    }

    public String getGameRoleLevel() {
        // An unset or empty role level is reported as "0".
        return TextUtils.isEmpty(this.mGameRoleLevel) ? "0" : this.mGameRoleLevel;
    }

    public GameToken getLoginGameToken() {
        return mGameToken;
    }

    public PassportInfo getPassportInfo() {
        return mPassportInfo;
    }

    public LoginStatusType getLoginStatusType() {
        return loginStatusType;
    }

    public void setLoginStatusType(LoginStatusType loginStatusType) {
        this.loginStatusType = loginStatusType;
    }

    public void setPassportInfo(PassportInfo passportInfo) {
        this.mPassportInfo = passportInfo;
    }

    public KwaiGameCertListener getKwaiGameCertListener() {
        return kwaiGameCertListener;
    }

    public void setKwaiGameCertListener(KwaiGameCertListener kwaiGameCertListener) {
        this.kwaiGameCertListener = kwaiGameCertListener;
    }

    public boolean isNewUser() {
        // False when there is no token.
        return mGameToken != null && mGameToken.isNewUser();
    }

    public boolean isLoginSuccess() {
        return mLoginSuccess;
    }

    public void setGameUserId(String gameUserId) {
        mGameUserId = gameUserId;
    }

    public String getGameUserId() {
        return mGameUserId;
    }

    public void reportExtraData(ReportModel reportModel) {
        // The role level and model are saved before the support check, so the getters reflect them
        // even when the plugin lacks reportExtraData. The model must not be null, because its role
        // level is read first.
        mGameRoleLevel = reportModel.getRoleLevel();
        mReportModel = reportModel;
        if (isSupport("reportExtraData")) {
            // 重启社区RN和游戏信息
            CommunityRNManager.getInstance().reStartWithGameInfo();

            // 在主线程调用插件
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    getPlugin().reportExtraData(reportModel);
                }
            });

            LogImpl.getInstance().reportExtraData(mReportModel);

        }
    }

    public ReportModel getReportModel() {
        return mReportModel;
    }

    public void cacheBlackTagToken(BlackTagLoginToken blackTagToken) {
        // Kept in memory and also saved to preferences through the main activity.
        mBlackTokenToken = blackTagToken;
        PreferenceUtil.saveBlackTagToken(GlobalData.getMainActivity(), mBlackTokenToken);
    }

    public BlackTagLoginToken getBlackTagToken() {
        // Loaded lazily from preferences. If nothing is stored it stays null and is read again on
        // the next call.
        if (mBlackTokenToken == null) {
            mBlackTokenToken = PreferenceUtil.getBlackTagToken(GlobalData.getMainActivity());
        }
        return mBlackTokenToken;
    }

    /**
     * A missing plugin supports nothing and an empty api name counts as supported. Only IUserImpl
     * plugins decide per api; any other plugin is treated as supporting every name. For example,
     * such a plugin passes "login-v2", and the instanceof IUserV2 checks decide the rest.
     */
    public boolean isMethodSupport(String api) {
        IUser plugin = getPlugin();
        if (plugin == null) {
            return false;
        }
        if (TextUtils.isEmpty(api)) {
            return true;
        }

        if (plugin instanceof IUserImpl) {
            return ((IUserImpl) plugin).isMethodSupport(api);
        }

        return true;
    }

    @Override
    public boolean isSupport(String api) {
        // Every support check in this class goes through isMethodSupport.
        return isMethodSupport(api);
    }

    /**
     * Clears the local login state through logoff() and then notifies TaskDespatchManager, so task
     * handlers see the state already reset.
     */
    public void cleanUserInfoWhenLogoff() {
        mGameToken = null;
        logoff();
        TaskDespatchManager.onLogoff();
    }


}
