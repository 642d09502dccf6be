package com.kwai.common.login;

import android.content.Intent;

/** The outcome of a game login: code, message, the granted token and how it came about. */
public class GameLoginResponse extends LoginResponse {
    private GameToken gameToken;
    private String channel;
    private boolean switchAccount;
    private String kwaiLoginType;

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

    /** Writes the response into the extras the login handler activity reads. */
    public void toIntent(Intent intent) {
        intent.putExtra("kwai_command", getCommand());
        intent.putExtra("kwai_response_error_code", getErrorCode());
        intent.putExtra("kwai_response_error_msg", getErrorMsg());
        intent.putExtra("kwai_response_channel", channel);
        intent.putExtra("kwai_response_switch_account", switchAccount);
        intent.putExtra("kwai_response_kwai_login_type", kwaiLoginType);
        if (gameToken != null) {
            intent.putExtra("kwai_response_game_token", gameToken.toJSON());
        }
    }
}
