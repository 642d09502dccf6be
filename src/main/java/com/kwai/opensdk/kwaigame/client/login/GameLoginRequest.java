/*
 * Runs the login command for a CoreRequest. execute first compares the stored token's scope with
 * the configured scope. It then works on a background thread and tries to finish login without UI.
 * In a hosted (parasitic) game it converts the host's token. Otherwise it refreshes a stored token
 * via its refresh token, or creates an anonymous token for STAND_ALONE. Successes are delivered by
 * starting the package's KwaiHandlerActivity with a GameLoginResponse packed into the intent, and
 * failures go to every registered ILoginListener on the main thread. Any path that does not return
 * shows KwaiLoginView, so the setters must be called before execute.
 */
package com.kwai.opensdk.kwaigame.client.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.kwai.common.AllInServer;
import com.kwai.common.antiaddict.CertificationInfo;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.login.ILoginListener;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.login.request.KwaiLoginRequest;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.common.view.TipDialog;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.CommonConstant;
import com.kwai.opensdk.allin.ResultCode;
import com.kwai.opensdk.allin.internal.CoreRequest;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.certification.AntiAddictionSystem;
import com.kwai.opensdk.kwaigame.client.login.logoff.LoginLogoffAccountCallback;
import com.kwai.opensdk.kwaigame.client.login.logoff.LogoffAccountManager;
import com.kwai.opensdk.manager.GameTokenManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.List;

public class GameLoginRequest extends CoreRequest {

    private static final String TAG = "GameLoginRequest";
    /**
     * When true, the local-token shortcut is skipped (unless in a parasitic game) and the login
     * view is opened with code 3001.
     */
    private boolean mLoginSwitch;
    /**
     * 是否请求获取新的权限
     */
    private boolean mRequestNewAuthority;

    @Override
    public boolean needValidateApp() {
        // Only APP-type logins ask the base request to validate the app first; on failure
        // onValidateAppError reports it to the listeners.
        return mLoginType == KwaiLoginType.APP;
    }

    @Override
    public void onValidateAppError() {
        callAppNotInstallOrError();
    }

    /**
     * May be null: then no type-specific branch runs and the login view bundle omits the type
     * extra.
     */
    private KwaiLoginType mLoginType;

    @Override
    public boolean execute(final Activity activity) {
        final GameToken token = PreferenceUtil.getGameToken(KwaiAPIFactory.getContext(), "kwai");
        // 登录过程中申请权限后，要自动登录，需要比对是否权限申请的一致
        if (token != null) {
            String scope = token.getScope();
            // A stored token with no scope needs new authority only if a temporary scope is
            // configured; a token with a scope needs it when that scope differs from the
            // configured login scope.
            if (TextUtils.isEmpty(scope)) {
                String tempScope = CommonConfig.getInstance().getTempScope();
                if (!TextUtils.isEmpty(tempScope)) {
                    mRequestNewAuthority = true;
                }
            } else {
                if (!scope.equals(CommonConfig.getInstance().getLoginScope())) {
                    mRequestNewAuthority = true;
                }
            }
        }
        // Work moves off the main thread because refreshTokenV2 and createAnonymous are called
        // synchronously below; execute returns true at once, before any outcome is known.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // && binds tighter than ||, so this is (no switch and no new authority) or in a
                // parasitic game: a parasitic game always tries the local-token path, even when
                // switching accounts.
                if (!mLoginSwitch && !mRequestNewAuthority || MultiGame.getInstance().isInParasiticGame()) {
                    // A local copy is needed because token is final for the anonymous class, and
                    // the tourist rule below may drop it.
                    GameToken localToken = token;
                    // 非自动登录的游客账号不使用本地 token
                    if (!KwaiTouristsLoginView.isTouristAutoLogin(localToken) && localToken != null && localToken.isTourist()
                            && !localToken.isTouristWithAccount() && !MultiGame.getInstance().isInParasiticGame()) {
                        localToken = null;
                    }
                    if (MultiGame.getInstance().isInParasiticGame()) {
                        // A hosted game needs both a stored token and a successful login in the
                        // host dispatcher; otherwise listeners get code 1023 and no login view is
                        // shown.
                        if (localToken == null || !KwaiUserDispatcher.getInstance().isLoginSuccess()) {
                            // 宿主 APP 没有登录，让宿主 APP 先登录
                            callLoginErrorHostGameNotLogin();
                            return;
                        }
                    }
                    if (localToken != null) {
                        if (MultiGame.getInstance().isInParasiticGame()) {
                            KwaiHttp.ins().create(KwaiLoginRequest.class)
                                    .login("pack_token_conv",
                                            MultiGame.getInstance().getCurrentParasiticAppId(),
                                            KwaiUserDispatcher.getInstance().getGameId(),
                                            KwaiUserDispatcher.getInstance().getGameToken())
                                    .subscribe(new KwaiHttp.KwaiHttpSubscriber<GameLoginBean>() {

                                        @Override
                                        public void onResponse(GameLoginBean loginBean) {
                                            // The converted token is built from the response bean
                                            // alone; the cached local token's fields are not
                                            // reused here.
                                            GameToken gameToken = new GameToken(loginBean.getGame_id(), loginBean.getGame_token(), loginBean.getToken_sign(), false, false, false, loginBean.isNew_user());
                                            GameLoginBean.CertificationBean certification = loginBean.getCertification();
                                            if (certification != null) {
                                                CertificationInfo certificationInfo = new CertificationInfo();
                                                certificationInfo.setCanClose(certification.isCanClose());
                                                certificationInfo.setMessage(certification.getMessage());
                                                certificationInfo.setSubMessage(certification.getSubMessage());
                                                certificationInfo.setTitle(certification.getTitle());
                                                certificationInfo.setSubTitle(certification.getSubTitle());
                                                certificationInfo.setCertificate(certification.isCertificate());
                                                certificationInfo.setRemind(certification.isRemind());
                                                gameToken.setCertificationInfo(certificationInfo);
                                            }
                                            gameToken.setUid(loginBean.getUid());
                                            // The token is cached on MultiGame before the result
                                            // activity starts, so the handler can already read it.
                                            MultiGame.getInstance().cacheParasiticGameToken(gameToken);
                                            GameLoginResponse response = new GameLoginResponse();
                                            response.setErrorCode(loginBean.getResult());
                                            response.setErrorMsg(loginBean.getErrorMsg());
                                            response.setGameToken(gameToken);
                                            response.setSwitchAccount(false);
                                            response.setCommand("kwai.localtoken.login");
                                            Intent intent = new Intent();
                                            // The target is always
                                            // <package>.kwai.KwaiHandlerActivity, so the app must
                                            // declare an activity under that name; toIntent packs
                                            // the response into the intent.
                                            String clsName = activity.getPackageName() + ".kwai.KwaiHandlerActivity";
                                            intent.setClassName(activity.getPackageName(), clsName);
                                            response.toIntent(intent);
                                            activity.startActivity(intent);
                                        }

                                        @Override
                                        public void onFailure(Exception e) {
                                            // Conversion failures report -1000, adding the
                                            // exception message when one is present.
                                            callError(-1000, "pack token conv failed " + (e != null ? e.getMessage() : ""));
                                        }
                                    });
                            return;
                        }
                        String refreshToken = PreferenceUtil.getRefreshToken(KwaiAPIFactory.getContext(), localToken.getGameId(), "kwai");
                        if (!TextUtils.isEmpty(refreshToken)) {
                            staticsLocalToken(true);
                            Log.d("login", "begin refresh token, mLoginType:" + mLoginType);
                            // Synchronous network call on this background thread; the tourist and
                            // stand-alone flags of the stored token are passed along.
                            GameLoginResponse refreshTokenResponse = GameTokenManager.refreshTokenV2(KwaiAPIFactory.getContext(),
                                    KwaiAPIFactory.getAppId(), localToken.getGameId(), refreshToken, localToken.isTourist(), localToken.isStandAlone());
                            // Auto-login statistics skip REFRESH logins: result 101 for a null
                            // response, the server's error code when no token came back, and 1 on
                            // success.
                            if (mLoginType != KwaiLoginType.REFRESH) {
                                if (refreshTokenResponse == null) {
                                    staticsAutoLogin(101, "network error");
                                } else if (refreshTokenResponse.getGameToken() == null) {
                                    staticsAutoLogin(refreshTokenResponse.getErrorCode(), refreshTokenResponse.getErrorMsg());
                                } else {
                                    staticsAutoLogin(1, "");
                                }
                            }
                            if (refreshTokenResponse != null && refreshTokenResponse.getGameToken() != null) {
                                // Refreshed credentials and flags are copied onto the stored
                                // token, so its game id and other fields not copied here come from
                                // the stored token.
                                localToken.setTokenSign(refreshTokenResponse.getGameToken().getTokenSign());
                                localToken.setGameToken(refreshTokenResponse.getGameToken().getGameToken());
                                localToken.setAddictionInfo(refreshTokenResponse.getGameToken().getAddictionInfo());
                                localToken.setCertificationInfo(refreshTokenResponse.getGameToken().getCertificationInfo());
                                localToken.setLoginByRefreshToken(refreshTokenResponse.getGameToken().isLoginByRefreshToken());
                                localToken.setNewUser(refreshTokenResponse.getGameToken().isNewUser());
                                localToken.setSubmitDelete(refreshTokenResponse.getGameToken().isSubmitDelete());
                                localToken.setDeleteLastTime(refreshTokenResponse.getGameToken().getDeleteLastTime());
                                final GameToken finalGameToken = localToken;
                                LogoffAccountManager.checkHaveLogoffAccount(refreshTokenResponse.getGameToken(), refreshTokenResponse.getChannel(), new LoginLogoffAccountCallback() {
                                    @Override
                                    public void onNext() {
                                        if (mLoginType != KwaiLoginType.REFRESH) {
                                            callLoginResultIfGameTokenNotExpire(activity, finalGameToken);
                                        } else {
                                            Log.d("login", "call refresh with login token");
                                            callLoginResultWithRefreshGameToken(activity, finalGameToken);
                                        }
                                    }
                                });
                                return;
                            }

                            // A missing response or a server inner error counts as a network
                            // failure for normal logins; a REFRESH login instead gets a result
                            // with code 1004 and no token.
                            if (refreshTokenResponse == null || refreshTokenResponse.getErrorCode() == CommonConstant.CODE_SERVER_INNER_ERROR) {
                                if (mLoginType != KwaiLoginType.REFRESH) {
                                    callError(CommonConstant.CODE_HTTP_ERROR_NO_NETWORK, " response is null " + (refreshTokenResponse != null ? "" + refreshTokenResponse.getErrorMsg() : ""));
                                } else {
                                    Log.d("login", "call refresh with login token");
                                    callLoginResultWithRefreshGameToken(activity, null);
                                }
                                return;
                            }

                            // A banned user gets a blocking dialog instead of a listener failure;
                            // the dialog's button triggers a forced logout.
                            if (refreshTokenResponse != null && refreshTokenResponse.getErrorCode() == CommonConstant.USER_BANNED) {
                                final String errorMsg = GameTokenManager.getErrorMsg(refreshTokenResponse.getErrorCode(), refreshTokenResponse.getErrorMsg());
                                Log.d("login", "user banned");
                                // 禁止登录 提示弹窗
                                showUserBannedDialog(activity, errorMsg);
                                return;
                            }
                            // For this error code the code logs a multi-login error, logs off, and
                            // reports through AllInServer instead of the login listeners.
                            if (refreshTokenResponse != null && refreshTokenResponse.getErrorCode() == 100201002) {
                                Log.e("login", "multi login error:" + refreshTokenResponse.getErrorMsg());
                                String errorMsg = GameTokenManager.getErrorMsg(refreshTokenResponse.getErrorCode(), refreshTokenResponse.getErrorMsg());
                                multiLoginFail(refreshTokenResponse.getErrorCode(), errorMsg);
                                return;
                            }
                        } else {
                            Flog.d("login", " not have refreshtoken!");
                            staticsLocalToken(false);
                        }
                    } else {
                        //单机认证
                        if (mLoginType == KwaiLoginType.STAND_ALONE) {
                            final GameLoginResponse response = GameTokenManager.createAnonymous(KwaiAPIFactory.getContext(), KwaiAPIFactory.getAppId(), true);
                            if (response != null && response.getErrorCode() == 1) {
                                LogoffAccountManager.checkHaveLogoffAccount(response.getGameToken(), response.getChannel(), new LoginLogoffAccountCallback() {
                                    @Override
                                    public void onNext() {
                                        callLoginResultIfGameTokenNotExpire(activity, response.getGameToken());
                                    }
                                });
                            } else if (response != null) {
                                callError(response.getErrorCode(), response.getErrorMsg());
                            } else {
                                callError(CommonConstant.CODE_HTTP_ERROR_NO_NETWORK, "response is null, network type " + NetworkUtil.getNetWorkType(activity));
                            }
                            return;
                        } else if (mLoginType == KwaiLoginType.REFRESH) {
                            // A REFRESH login with no local token delivers the 1004 result at once
                            // instead of showing the login view.
                            Log.d("login", "call refresh without login token");
                            callLoginResultWithRefreshGameToken(activity, null);
                            return;
                        }
                    }
                }

                // Every path that did not return ends here: no local token, a refresh failure not
                // handled above, or a switch or new-authority request.
                if (activity == null || activity.isFinishing()) {
                    callLoginErrorWhenActivityIsFinish();
                    return;
                }

                // 弹出登录对话框
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread because the activity can start finishing
                        // between posting this Runnable and running it.
                        if (activity.isFinishing()) {
                            Log.e(TAG, "Please don't finish activity");
                            return;
                        }
                        Bundle bundle = new Bundle();
                        // Code 0 means a plain login; mLoginSwitch takes precedence, so with both
                        // flags true the view gets 3001, not 3002.
                        int code = 0;
                        if (mLoginSwitch) {
                            code = 3001;
                        } else if (mRequestNewAuthority) {
                            code = 3002;
                        }

                        bundle.putInt("EXTRA_CODE", code);
                        if (mLoginType != null) {
                            // The view receives the enum ordinal, so reordering KwaiLoginType
                            // constants changes the value it reads.
                            bundle.putInt("EXTRA_CODE_LOGIN_V2_TYPE", mLoginType.ordinal());
                        }
                        final KwaiLoginView view = new KwaiLoginView(activity, bundle);
                        // An existing container is reused so the login view stacks onto current
                        // frames; a new one is only created when none exists.
                        FrameViewContainer container = FrameViewContainer.getCurrent();
                        if (container == null) {
                            container = FrameViewContainer.newInstance(activity);
                        }
                        container.addFrame(view);
                    }
                });
            }
        });
        return true;
    }

    /**
     * Runs on the UI thread and skips the dialog if the activity is gone. The OK button reports a
     * forced logout through the anti-addiction gaming-status callback.
     */
    private void showUserBannedDialog(final Activity activity, final String message) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    Log.d("showUserBannedDialog", "activity is illegal");
                    return;
                }
                TipDialog.showSimpleTip(activity, "提示",
                        message, "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                //禁止登录回调
                                AntiAddictionSystem.getInstance().getGamingStatusCallBack().onForceLogout();
                            }
                        });
            }
        });
    }

    /**
     * A non-null token yields code 1, a null token code 1004; the "kwai.localtoken.refresh"
     * command keeps these results apart from normal local-token logins.
     */
    public void callLoginResultWithRefreshGameToken(Activity activity, GameToken gameToken) {
        GameLoginResponse response = new GameLoginResponse();
        response.setErrorCode(gameToken != null ? 1 : 1004);
        response.setGameToken(gameToken);
        response.setCommand("kwai.localtoken.refresh");
        Intent intent = new Intent();
        String clsName = activity.getPackageName() + ".kwai.KwaiHandlerActivity";
        intent.setClassName(activity.getPackageName(), clsName);
        response.toIntent(intent);
        activity.startActivity(intent);
    }

    /**
     * Always reports success (code 1) with the given token, under the same command used by the
     * parasitic conversion path.
     */
    public void callLoginResultIfGameTokenNotExpire(Activity activity, GameToken gameToken) {
        GameLoginResponse response = new GameLoginResponse();
        response.setErrorCode(1);
        response.setGameToken(gameToken);
        response.setCommand("kwai.localtoken.login");
        Intent intent = new Intent();
        String clsName = activity.getPackageName() + ".kwai.KwaiHandlerActivity";
        intent.setClassName(activity.getPackageName(), clsName);
        response.toIntent(intent);
        activity.startActivity(intent);
    }

    /**
     * The error code is sent as a string under "result"; for example, a failed network refresh
     * logs result "101" with "network error".
     */
    private void staticsAutoLogin(int errorCode, String errorMsg) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", (errorCode + ""));
        map.put("error_msg", errorMsg);
        Statics.logLoginShowOrClick("allin_sdk_auto_login", map);
    }

    /**
     * Records whether a stored token came with a refresh token ("1") or without one ("0").
     */
    private void staticsLocalToken(boolean withFreshToken) {
        HashMap<String, String> map = new HashMap<>();
        map.put("refresh_token", withFreshToken ? "1" : "0");
        Statics.logLoginShowOrClick("allin_sdk_login_local_result", map);
    }

    /**
     * Like the other failure helpers, this posts one Runnable per listener to the main looper; a
     * null or empty listener list means nobody is told.
     */
    public void callLoginErrorWhenActivityIsFinish() {
        final List<ILoginListener> loginListenerList = KwaiAPIFactory.getClientLoginListenerList();
        if (loginListenerList != null && loginListenerList.size() > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            for (final ILoginListener item : loginListenerList) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        item.onFail(ResultCode.LOGIN_FAIL_NO_ACTIVITY, "activity is finish or is null");
                    }
                });
            }
        }
    }

    /**
     * Used only in parasitic mode when the host has not logged in; listeners get code 1023.
     */
    public void callLoginErrorHostGameNotLogin() {
        final List<ILoginListener> loginListenerList = KwaiAPIFactory.getClientLoginListenerList();
        if (loginListenerList != null && loginListenerList.size() > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            for (final ILoginListener item : loginListenerList) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        item.onFail(1023, "host game need login");
                    }
                });
            }
        }
    }

    public void callAppNotInstallOrError() {
        final List<ILoginListener> loginListenerList = KwaiAPIFactory.getClientLoginListenerList();
        if (loginListenerList != null && loginListenerList.size() > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            for (final ILoginListener item : loginListenerList) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        item.onFail(ResultCode.LOGIN_FAIL_CANCEL_APP_NO_INSTALL_OR_NOT_SUPPORT, "kwai app not install or not support");
                    }
                });
            }
        }
    }

    /**
     * The shared failure path: the errorCode and errorMsg given are passed unchanged to each
     * listener's onFail on the main thread.
     */
    private void callError(final int errorCode, final String errorMsg) {
        final List<ILoginListener> loginListenerList = KwaiAPIFactory.getClientLoginListenerList();
        if (loginListenerList != null && loginListenerList.size() > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            for (final ILoginListener item : loginListenerList) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        item.onFail(errorCode, errorMsg);
                    }
                });
            }
        }
    }

    private void multiLoginFail(int errorCode, String errorMsg) {
        // A logoff request is run with a null activity. The factory is told of the logoff before
        // AllInServer gets the login failure.
        GameLogoffRequest logoffRequest = new GameLogoffRequest();
        logoffRequest.execute(null);
        KwaiAPIFactory.onLogoff();
        AllInServer.getInstance().onLoginFail(errorCode, errorMsg);
    }

    /**
     * Read by needValidateApp and the background flow, so it must be set before execute runs.
     */
    public void setLoginType(KwaiLoginType loginType) {
        this.mLoginType = loginType;
    }

    @Override
    public String getCommand() {
        return "game.kwai.login";
    }

    /**
     * When set, the local-token path is bypassed (except for parasitic games) and the login view
     * opens with code 3001.
     */
    public void setSwitch(boolean loginSwitch) {
        this.mLoginSwitch = loginSwitch;
    }

    public void setRequestNewAuthorize(boolean requestNewAuthority) {
        this.mRequestNewAuthority = requestNewAuthority;
    }

}
