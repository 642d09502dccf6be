package com.kwai.opensdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.common.TaskDespatchManager;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.live.ILiveListener;
import com.kwai.common.live.IWatchLiveListener;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.login.ILoginListener;
import com.kwai.common.pay.model.PayParams;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.account.AccountModel;
import com.kwai.opensdk.allin.CommonConstant;
import com.kwai.opensdk.allin.IKwaiAPI;
import com.kwai.opensdk.allin.client.certificaiton.CertificationCallback;
import com.kwai.opensdk.allin.client.certificaiton.GameAntiAddictListener;
import com.kwai.opensdk.allin.client.floatview.FloatViewInitLocation;
import com.kwai.opensdk.allin.internal.CoreRequest;
import com.kwai.opensdk.allin.internal.bind.IBindListener;
import com.kwai.opensdk.allin.login.ILoginHandler;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.allin.pay.IPayListener;
import com.kwai.opensdk.kwaigame.client.pay.PayGlobalData;
import com.kwai.opensdk.kwaigame.client.certification.AntiAddictionSystem;
import com.kwai.opensdk.kwaigame.client.login.GameLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.GameLogoffRequest;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginPresenter;
import com.kwai.opensdk.login.IKwaiOauthErrorListener;
import com.kwai.opensdk.manager.GameTokenManager;
import com.kwai.opensdk.manager.KwaiOauthManager;


/**
 * The SDK's account API (loaded by name in KwaiAPIFactory.createKwaiAPI): login, switch, refresh
 * and new authority through GameLoginRequest, logoff, third-party logins, and the results that
 * come back through {@code <package>.kwai.KwaiHandlerActivity}.
 */
public class KwaiAPIV2 implements IKwaiAPI {
    private static final String TAG = "KwaiAPIV2";

    private Context mContext;

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public void enableCustomUI(boolean disable) {
    }

    @Override
    public boolean sendRequest(Activity activity, CoreRequest request) {
        if (request.needValidateApp() && !KwaiAPIFactory.validateApp()) {
            request.onValidateAppError();
            return false;
        }
        return request.execute(activity);
    }

    @Override
    public void login(Activity activity) {
        sendRequest(activity, new GameLoginRequest());
    }

    @Override
    public void login(Activity activity, String scope, IKwaiOauthErrorListener errorListener) {
        login(activity);
    }

    @Override
    public void login(Activity activity, KwaiLoginType type) {
        GameLoginRequest request = new GameLoginRequest();
        request.setLoginType(type);
        sendRequest(activity, request);
    }

    @Override
    public void switchLogin(Activity activity) {
        switchLogin(activity, null);
    }

    @Override
    public void switchLogin(Activity activity, KwaiLoginType type) {
        GameLoginRequest request = new GameLoginRequest();
        request.setLoginType(type);
        request.setSwitch(true);
        sendRequest(activity, request);
    }

    @Override
    public void requestNewAuthorize(Activity activity, KwaiLoginType type) {
        GameLoginRequest request = new GameLoginRequest();
        request.setLoginType(type);
        request.setRequestNewAuthorize(true);
        sendRequest(activity, request);
    }

    @Override
    public void refreshToken(Activity activity) {
        login(activity, KwaiLoginType.REFRESH);
    }

    /** Ends the session on the server and here. */
    @Override
    public void logoff() {
        new GameLogoffRequest().execute(null);
        KwaiAPIFactory.onLogoff();
    }

    /** A third-party platform's sign-in (its bundle's values) exchanged for a game session. */
    @Override
    public void thirdLogin(final String platform, final Bundle bundle) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                GameLoginResponse response = GameTokenManager.loginByThird(platform, KwaiAPIFactory.getAppId(), bundle);
                if (response == null) {
                    response = new GameLoginResponse();
                    response.setErrorCode(CommonConstant.CODE_HTTP_ERROR_NO_NETWORK);
                    response.setErrorMsg(GameTokenManager.getErrorMsg(CommonConstant.CODE_HTTP_ERROR_NO_NETWORK, null));
                }
                response.setChannel(platform);
                ILoginHandler handler = KwaiAPIFactory.getLoginHandler();
                if (handler != null) {
                    handler.onLoginResponse(response);
                }
            }
        });
    }

    @Override
    public void logoffAccount() {
        logoff();
    }

    @Override
    public void queryAdult() {
        GameToken token = KwaiAPIFactory.getGameToken();
        AntiAddictionSystem.getInstance().checkAddiction(token);
    }

    @Override
    public void bind(Activity activity) {
        Flog.d(TAG, "bind is the account centre's");
    }

    @Override
    public void bind(Activity activity, String thirdPlatform) {
        bind(activity);
    }

    @Override
    public void bind(Activity activity, KwaiLoginType type) {
        bind(activity);
    }

    @Override
    public void pay(Activity activity, PayParams payParams) {
        Flog.d(TAG, "pay is the pay plugin's");
    }

    @Override
    public boolean isKwaiAppInstalled() {
        return KwaiOauthManager.isKwaiAppInstalled(mContext);
    }

    @Override
    public String getSdkVersion() {
        return KwaiAPIFactory.getVersion();
    }

    @Override
    public void registerPayListener(IPayListener listener) {
        if (listener != null && !PayGlobalData.getClientPayListenerList().contains(listener)) {
            PayGlobalData.getClientPayListenerList().add(listener);
        }
    }

    @Override
    public void unRegisterPayListener(IPayListener listener) {
        PayGlobalData.getClientPayListenerList().remove(listener);
    }

    @Override
    public void registerLoginListener(ILoginListener listener) {
        KwaiAPIFactory.registerLoginListener(listener);
    }

    @Override
    public void unRegisterLoginListener(ILoginListener listener) {
        KwaiAPIFactory.unRegisterLoginListener(listener);
    }

    @Override
    public void registerLiveListener(ILiveListener listener) {
        KwaiAPIFactory.registerLiveListener(listener);
    }

    @Override
    public void unRegisterLiveListener(ILiveListener listener) {
        KwaiAPIFactory.unRegisterLiveListener(listener);
    }

    @Override
    public void registerWatchLiveListener(IWatchLiveListener listener) {
        KwaiAPIFactory.registerWatchLiveListener(listener);
    }

    @Override
    public void unRegisterWatchLiveListener(IWatchLiveListener listener) {
        KwaiAPIFactory.unRegisterWatchLiveListener(listener);
    }

    @Override
    public void registerBindListener(IBindListener listener) {
        KwaiAPIFactory.registerBindListener(listener);
    }

    @Override
    public void unReigsterBindListener(IBindListener listener) {
        KwaiAPIFactory.unRegisterBindListener(listener);
    }

    /**
     * A login or refresh result (the extras GameLoginResponse.toIntent wrote): a session is kept,
     * saved to the account history when marked so, and handed to the game's listener; a failure
     * goes to the login listeners. False for an intent that carries no result.
     */
    @Override
    public boolean handleResponse(Intent intent, Activity activity) {
        if (intent == null || !intent.hasExtra("kwai_response_error_code")) {
            return false;
        }
        String command = intent.getStringExtra("kwai_command");
        int code = intent.getIntExtra("kwai_response_error_code", -1);
        String msg = intent.getStringExtra("kwai_response_error_msg");
        String tokenJson = intent.getStringExtra("kwai_response_game_token");
        GameToken token = TextUtils.isEmpty(tokenJson) ? null : GameToken.fromJSON(tokenJson);
        Flog.d(TAG, "handleResponse " + command + " " + code);
        if (code != 1 || token == null) {
            for (ILoginListener listener : KwaiAPIFactory.getClientLoginListenerList()) {
                listener.onFail(code, GameTokenManager.getErrorMsg(code, msg));
            }
            return true;
        }
        KwaiAPIFactory.onGetGameToken(token);
        KwaiAPIFactory.onLoginSuccessAndReport();
        KwaiUserDispatcher.getInstance().loginSuccess();
        if (token.isSaveLoginAccountInfo()) {
            KwaiLoginPresenter.getInstance().saveLoginAccountInfo(token);
        }
        AccountModel account = new AccountModel();
        account.setSdkUserId(token.getGameId());
        account.setSdkToken(token.getGameToken());
        account.setSdkTokenSign(token.getTokenSign());
        account.setNewUser(token.isNewUser());
        AllInUserListener listener = KwaiUserDispatcher.getInstance().getListener();
        if (listener != null) {
            if (intent.getBooleanExtra("kwai_response_switch_account", false)) {
                listener.onSwitchAccount(account);
            } else {
                listener.onSuccess(account);
            }
        }
        TaskDespatchManager.onLoginSuccess();
        // Once the receiving activity is gone, the tip shows over the game.
        final GameToken session = token;
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                AntiAddictionSystem.getInstance().checkAddiction(session);
            }
        });
        return true;
    }

    @Override
    public void registerGameAntiAddictListener(GameAntiAddictListener antiAddictListener) {
    }

    @Override
    public void syncAntiAddictStatus() {
        queryAdult();
    }

    @Override
    public void takeOverAntiAddictRequest(boolean take) {
    }

    @Override
    public void setAntiAddictResponseIfTakeOver(AddictionInfo result) {
    }

    @Override
    public void setFloatViewInitLocation(FloatViewInitLocation floatViewInitLocation) {
    }

    @Override
    public boolean hideFloatView(Activity activity) {
        return false;
    }

    @Override
    public boolean showFloatView(Activity activity) {
        return false;
    }

    @Override
    public void setFloatViewRedIconStatus(boolean isShowRedIcon) {
    }

    @Override
    public boolean isKwaiAppSupportAPI() {
        return KwaiOauthManager.isKwaiAppSupportAPI(mContext);
    }

    @Override
    public boolean isSupportAPI(KwaiLoginType type) {
        return type != KwaiLoginType.APP || isKwaiAppSupportAPI();
    }

    @Override
    public void startUserCertification(Activity activity, CertificationCallback callback) {
    }

    @Override
    public int getKwaiAppSupportAPILevel() {
        return KwaiOauthManager.getKwaiAppSupportAPILevel(mContext);
    }

    @Override
    public void showUserCenter(Activity activity) {
    }
}
