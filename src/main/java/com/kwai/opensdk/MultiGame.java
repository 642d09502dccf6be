/*
 * Process-wide singleton that caches a host OAuth code, a parasitic game token and a global option
 * bean, and answers queries about the current game's ids. isInParasiticGame returns false, so
 * every token-based getter resolves to KwaiUserDispatcher's login token. App id, live app name and
 * live id come from CommonConfig.
 */
package com.kwai.opensdk;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.login.GameToken;
import com.kwai.common.option.GlobalOptionBean;
import com.kwai.common.plugins.router.KwaiUserDispatcher;

public class MultiGame {

    private static final String TAG = "MultiGame";
    /**
     * Starts empty and holds whatever cacheOAuthCode last stored, null included.
     */
    private String mHostOauthCode = "";
    private GameToken mParasiticGameToken;
    private GlobalOptionBean mParasiticGlobalOptionBean;

    private MultiGame() {
    }

    public static MultiGame getInstance() {
        return SingletonHolder.instance;
    }

    public void cacheOAuthCode(String oAuthCode) {
        mHostOauthCode = oAuthCode;
    }

    public void cacheParasiticGameToken(GameToken gameToken) {
        mParasiticGameToken = gameToken;
    }

    public String getCurrentParasiticAppId() {
        return CommonConfig.getInstance().getAppId();
    }

    /**
     * Returns an empty string when no token is available.
     */
    public String getCurrentParasiticGameId() {
        GameToken gameToken = getParasiticGameToken();
        return (gameToken == null) ? "" : gameToken.getGameId();
    }

    /**
     * Returns an empty string when no token is available.
     */
    public String getCurrentParasiticGameToken() {
        GameToken gameToken = getParasiticGameToken();
        return (gameToken == null) ? "" : gameToken.getGameToken();
    }

    public String getCurrentParasiticLiveAppName() {
        return CommonConfig.getInstance().getLiveAppName();
    }

    public int getCurrentParasiticLiveId() {
        return CommonConfig.getInstance().getLiveId();
    }

    /**
     * Returns 0 when there is no token.
     */
    public int getCurrentParasiticUserId() {
        GameToken gameToken = getParasiticGameToken();
        int userId = (gameToken == null) ? 0 : gameToken.getUid();
        return userId;
    }

    public GlobalOptionBean getGlobalOptionBean() {
        return mParasiticGlobalOptionBean;
    }

    public String getOAuthCode() {
        return mHostOauthCode;
    }

    /**
     * Uses the cached parasitic token only inside a parasitic game; since isInParasiticGame
     * returns false, this returns the dispatcher's login token, which may be null.
     */
    public GameToken getParasiticGameToken() {
        GameToken gameToken;
        if (isInParasiticGame()) {
            gameToken = mParasiticGameToken;
        } else {
            gameToken = KwaiUserDispatcher.getInstance().getLoginGameToken();
        }

        return gameToken;
    }

    /**
     * Returns 0 when no option bean is held, otherwise the bean's uncer_recharge_switch value.
     */
    public int getPayWithCertifySwitch() {
        int uncer_recharge_switch = 0;
        if (mParasiticGlobalOptionBean != null) {
            uncer_recharge_switch = mParasiticGlobalOptionBean.getUncer_recharge_switch();
        }
        return uncer_recharge_switch;
    }

    public boolean isInParasiticGame() {
        return false;
    }

    /**
     * The instance is created once, when this holder class is first initialized by the first
     * getInstance call.
     */
    private static class SingletonHolder {

        private static MultiGame instance = new MultiGame();
    }
}
