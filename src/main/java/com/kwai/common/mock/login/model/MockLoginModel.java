/*
 * Keeps the current game login in memory and in preferences, and wraps the login-related HTTP
 * calls: third-party login, SMS code and multi-user token requests, token refresh, passport info
 * and logout. One shared instance holds a single GameLoginBean. Reads fill it lazily from
 * PreferenceUtil, and successful login and refresh responses write it to both places through
 * cacheGameLogin. refreshToken, requestPassportInfo and requestLoginOut read game id and tokens
 * from that bean, so a login must exist first. loginOut only clears local state and sends nothing,
 * so requestLoginOut must be built before it, while the bean is still set.
 */
package com.kwai.common.mock.login.model;

import android.util.Log;

import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.login.bean.LogoutBean;
import com.kwai.common.mock.login.bean.MobileCodeRequestResultBean;
import com.kwai.common.mock.login.bean.MobileTokenBean;
import com.kwai.common.mock.login.bean.PassportInfoBean;
import com.kwai.common.mock.login.request.KwaiThirdLoginRequest;
import com.kwai.common.mock.login.request.LoginOutRequest;
import com.kwai.common.mock.login.request.MobileCodeRequest;
import com.kwai.common.mock.login.request.MultiUserTokenRequest;
import com.kwai.common.mock.login.request.PassportInfoRequest;
import com.kwai.common.mock.login.request.RefreshTokenRequest;
import com.kwai.common.mock.login.request.SmsCodeLoginRequest;
import com.kwai.common.mock.user.model.MockUserModel;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.PassportInfo;
import com.kwai.common.utils.PreferenceUtil;

public class MockLoginModel {

    /**
     * Receives the result of login and refreshToken; loginFailed gets either a fixed message or
     * the full stack trace of the request error.
     */
    public interface LoginCallback {
        void loginSuccess(GameLoginBean gameLogin);

        void loginFailed(String error);
    }

    /**
     * Current login: null when logged out or not yet read from preferences. getCurrentGameLogin
     * and getCurrentLoginToken load it lazily, and loginOut sets it back to null.
     */
    private GameLoginBean mGameLogin;

    /**
     * Holds the single instance, which is created when getInstance first loads this class, through
     * JVM class initialization.
     */
    private static class LoginModelHolder {
        private static MockLoginModel INSTANCE = new MockLoginModel();
    }

    /**
     * Stores only non-null successful logins, in memory and in preferences, so a failed response
     * leaves the previous login in place.
     */
    private void cacheGameLogin(GameLoginBean gameLogin) {
        if (gameLogin != null && gameLogin.isSuccess()) {
            mGameLogin = gameLogin;
            PreferenceUtil.saveGameLogin(gameLogin);
        }
    }

    private MockLoginModel() {
    }

    public static MockLoginModel getInstance() {
        return LoginModelHolder.INSTANCE;
    }

    /**
     * Checks only the in-memory field, so after a restart it reports false until
     * getCurrentGameLogin or getCurrentLoginToken has loaded the stored login.
     */
    public boolean isLogin() {
        return mGameLogin != null;
    }

    /**
     * The response is cached only if successful, but loginSuccess is called for every response,
     * including a null or unsuccessful one, so callers must check isSuccess themselves.
     */
    public void login(String thirdParty, String openId, String accessToken, final LoginCallback loginCallback) {
        KwaiHttp.ins().create(KwaiThirdLoginRequest.class).login(thirdParty, openId, accessToken)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<GameLoginBean>() {

                    @Override
                    public void onResponse(GameLoginBean res) {
                        cacheGameLogin(res);
                        if (loginCallback != null) {
                            loginCallback.loginSuccess(res);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (loginCallback != null) {
                            loginCallback.loginFailed(android.util.Log.getStackTraceString(e));
                        }
                    }
                });
    }

    /**
     * Builds the SMS code request with the fixed values "kuaishou.oauth" and "53" and returns it
     * unsubscribed; nothing is cached, so the caller handles the result.
     */
    public KwaiHttp.KwaiHttpDescriber<MobileCodeRequestResultBean> requestMobileCode(String mobile, String nationCode) {
        return KwaiHttp.ins().create(MobileCodeRequest.class).requestMobileCode("kuaishou.oauth", "53", mobile, nationCode);
    }

    /**
     * Sends mobile, nation code and verification code with a fixed "true" flag; the returned
     * MobileTokenBean is neither cached nor turned into a game login here.
     */
    public KwaiHttp.KwaiHttpDescriber<MobileTokenBean> smsCodeLogin(String mobile, String nationCode, String vCode) {
        return KwaiHttp.ins().create(SmsCodeLoginRequest.class).requestMobileToken("kuaishou.oauth",
                mobile, nationCode, vCode, "true");
    }

    /**
     * Returns the multi-user token request unsubscribed; like smsCodeLogin, it leaves the stored
     * login untouched.
     */
    public KwaiHttp.KwaiHttpDescriber<MobileTokenBean> requestMultiUserSelectToken(String gameId , String banAp ,String banId, String code) {
        return KwaiHttp.ins()
                .create(MultiUserTokenRequest.class)
                .requestMultiUserToken("kuaishou.oauth", gameId, banAp, banId, code);
    }

    /**
     * Falls back to preferences only when the field is null, and keeps what it reads so later
     * calls skip storage; it still returns null when nothing is stored.
     */
    public GameLoginBean getCurrentGameLogin() {
        if (mGameLogin == null) {
            mGameLogin = PreferenceUtil.getGameLogin();
        }
        return mGameLogin;
    }

    /**
     * The request carries the configured app id, the game id and the refresh token from
     * getCurrentLoginToken. With no login anywhere, it fails at once with "login not yet" and
     * sends no request.
     */
    public void refreshToken(final LoginCallback loginCallback) {
        final GameLoginBean currentGameLogin = getCurrentGameLogin();
        if (currentGameLogin == null) {
            if (loginCallback != null) {
                loginCallback.loginFailed("login not yet");
            }
            return;
        }
        KwaiHttp.ins()
                .create(RefreshTokenRequest.class)
                .refreshToken(CommonConfig.getInstance().getAppId(), currentGameLogin.getGame_id(), getCurrentLoginToken())
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<GameLoginBean>() {

                    @Override
                    public void onFailure(Exception e) {
                        if (loginCallback != null) {
                            loginCallback.loginFailed(android.util.Log.getStackTraceString(e));
                        }
                    }

                    @Override
                    public void onResponse(GameLoginBean res) {
                        // Only token, sign and game id are copied onto the existing login, and
                        // other fields are kept. The game id comes from the login captured before
                        // the request. If the login was cleared meanwhile, the raw response goes
                        // to the callback uncached, as does a failed response.
                        final boolean refreshed = mGameLogin != null && res != null && res.isSuccess();
                        if (refreshed) {
                            mGameLogin.setGame_token(res.getGame_token());
                            mGameLogin.setToken_sign(res.getToken_sign());
                            mGameLogin.setGame_id(currentGameLogin.getGame_id());
                            cacheGameLogin(mGameLogin);
                        }
                        if (loginCallback != null) {
                            loginCallback.loginSuccess(refreshed ? mGameLogin : res);
                        }
                    }
                });
    }

    /**
     * Reads the field rather than calling getCurrentGameLogin, so it does nothing until the login
     * is loaded. Failures are ignored, and only a successful response updates the login and the
     * dispatcher.
     */
    public void requestPassportInfo(String sdkVersion) {
        if (mGameLogin == null) {
            return;
        }
        KwaiHttp.ins()
                .create(PassportInfoRequest.class)
                .requestPassportInfo(mGameLogin.getGame_id(), getCurrentLoginToken(), CommonConfig.getInstance().getAppId(), sdkVersion)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<PassportInfoBean>() {

                    @Override
                    public void onFailure(Exception e) {
                    }

                    @Override
                    public void onResponse(PassportInfoBean res) {
                        // Rechecks the field because loginOut may have cleared it while the
                        // request was in flight.
                        if (res != null && res.isSuccess() && mGameLogin != null) {
                            mGameLogin.setPassportInfoBean(res);
                            // Copies service token, sid and uid into a PassportInfo for
                            // KwaiUserDispatcher; the bean is attached to the in-memory login but
                            // not written to preferences here.
                            PassportInfo passportInfo = new PassportInfo();
                            passportInfo.setServiceToken(res.getService_token());
                            passportInfo.setSid(res.getSid());
                            passportInfo.setUserId(res.getUid());
                            KwaiUserDispatcher.getInstance().setPassportInfo(passportInfo);
                        }
                    }
                });
    }

    /**
     * Returns the refresh token, loading and keeping the stored login when memory is empty. With
     * no login anywhere it returns an empty string, never null.
     */
    public String getCurrentLoginToken() {
        if (mGameLogin != null) {
            return mGameLogin.getRefresh_token();
        }
        final GameLoginBean gameLogin = PreferenceUtil.getGameLogin();
        if (gameLogin != null) {
            mGameLogin = gameLogin;
            return mGameLogin.getRefresh_token();
        }
        return "";
    }

    /**
     * Clears the in-memory login, user info, the stored login and the channel's preferences; the
     * last step is skipped when no application context is available.
     */
    public void loginOut() {
        mGameLogin = null;
        MockUserModel.getInstance().clearUserInfo();
        PreferenceUtil.clearGameLogin();
        if (KwaiGameSDK.getApplicationContext() != null) {
            PreferenceUtil.clear(KwaiGameSDK.getApplicationContext(), CommonConfig.getInstance().getChannel());
        }
    }

    /**
     * Returns null when there is no in-memory login, so it must be called before loginOut. It logs
     * out with the game token, not the refresh token.
     */
    public KwaiHttp.KwaiHttpDescriber<LogoutBean> requestLoginOut() {
        if (mGameLogin == null) {
            return null;
        }
        return KwaiHttp.ins()
                .create(LoginOutRequest.class)
                .logout(CommonConfig.getInstance().getAppId(), mGameLogin.getGame_id(), mGameLogin.getGame_token());
    }
}
