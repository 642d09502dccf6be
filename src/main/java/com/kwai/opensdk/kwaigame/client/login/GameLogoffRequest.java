/*
 * A core command that posts the logged-in game id and game token, with the app id, to the server's
 * logout call. execute returns at once: false if there is no login token, otherwise true after
 * subscribing. The server's answer or failure is only logged, so the caller never learns how the
 * logout went.
 */
package com.kwai.opensdk.kwaigame.client.login;

import android.app.Activity;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.login.GameToken;
import com.kwai.common.mock.login.bean.LogoutBean;
import com.kwai.common.mock.login.request.LoginOutRequest;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.internal.CoreRequest;

/**
 * Ends the current game session on the server ("game.kwai.logoff"). The local session is cleared
 * by the caller (KwaiAPIFactory.onLogoff); the activity may be null.
 */
public class GameLogoffRequest extends CoreRequest {
    private static final String TAG = "GameLogoffRequest";

    @Override
    public boolean needValidateApp() {
        // Runs without the app validation step, so onValidateAppError has nothing to do.
        return false;
    }

    @Override
    public void onValidateAppError() {
    }

    @Override
    public String getCommand() {
        return "game.kwai.logoff";
    }

    /** False when no session is held. */
    @Override
    public boolean execute(Activity activity) {
        GameToken token = KwaiUserDispatcher.getInstance().getLoginGameToken();
        if (token == null) {
            return false;
        }
        // The request is fire-and-forget; nothing waits for it to finish.
        KwaiHttp.ins().create(LoginOutRequest.class)
                .logout(KwaiAPIFactory.getAppId(), token.getGameId(), token.getGameToken())
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<LogoutBean>() {
                    @Override
                    public void onResponse(LogoutBean bean) {
                        Flog.d(TAG, "logout done");
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Flog.e(TAG, "logout failed: " + e.getMessage());
                    }
                });
        return true;
    }
}
