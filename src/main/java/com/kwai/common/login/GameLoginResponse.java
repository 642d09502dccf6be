/*
 * Adds to LoginResponse's code, message and command the granted GameToken and how the login
 * happened, plus binding data from OAuth, phone and third-party logins. toIntent flattens the
 * command, error, channel, switch flag, Kwai login type and token into intent extras. The OAuth
 * code, service token and extras map are not written there and travel only on the object.
 */
package com.kwai.common.login;

import android.content.Intent;

/** The outcome of a game login: code, message, the granted token and how it came about. */
public class GameLoginResponse extends LoginResponse {
    private GameToken gameToken;
    private String channel;
    private boolean switchAccount;
    private String kwaiLoginType;
    private String oAuthCode;
    private String serviceToken;
    /**
     * The map is kept as passed, not copied, so later changes by the caller show through
     * getExtras.
     */
    private java.util.Map<String, String> extras;

    public GameToken getGameToken() {
        return gameToken;
    }

    public void setGameToken(GameToken gameToken) {
        this.gameToken = gameToken;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public boolean isSwitchAccount() {
        return switchAccount;
    }

    public void setSwitchAccount(boolean switchAccount) {
        this.switchAccount = switchAccount;
    }

    public String getKwaiLoginType() {
        return kwaiLoginType;
    }

    public void setKwaiLoginType(String kwaiLoginType) {
        this.kwaiLoginType = kwaiLoginType;
    }

    /** The maker's OAuth code of an H5 authorization (account binding). */
    public String getOAuthCode() {
        return oAuthCode;
    }

    public void setOAuthCode(String oAuthCode) {
        this.oAuthCode = oAuthCode;
    }

    /** The passport service token of a phone login (account binding). */
    public String getServiceToken() {
        return serviceToken;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    /** What a third party's login handed back (openid, access_token, auth_code), for binding it. */
    public java.util.Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(java.util.Map<String, String> extras) {
        this.extras = extras;
    }

    /** Writes the response into the extras the login handler activity reads. */
    public void toIntent(Intent intent) {
        // Command, code and message come from the LoginResponse getters, so they must be set on
        // this object before the call.
        intent.putExtra("kwai_command", getCommand());
        intent.putExtra("kwai_response_error_code", getErrorCode());
        intent.putExtra("kwai_response_error_msg", getErrorMsg());
        intent.putExtra("kwai_response_channel", channel);
        intent.putExtra("kwai_response_switch_account", switchAccount);
        intent.putExtra("kwai_response_kwai_login_type", kwaiLoginType);
        // With no token the extra is left out, so a reader asking for it gets null; otherwise it
        // is GameToken.toJSON text that GameToken.fromJSON can read back.
        if (gameToken != null) {
            intent.putExtra("kwai_response_game_token", gameToken.toJSON());
        }
    }
}
