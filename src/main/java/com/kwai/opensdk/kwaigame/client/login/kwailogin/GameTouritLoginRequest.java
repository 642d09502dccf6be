/*
 * Runs a visitor login off the UI thread and passes the result to a FrameView. The Activity
 * overload does nothing and returns false. Only the FrameView overload starts work: it asks
 * GameTokenManager for an anonymous response, tags it as VISITOR and passes it to the view's
 * onLoginResponse.
 */
package com.kwai.opensdk.kwaigame.client.login.kwailogin;

import android.app.Activity;
import android.os.AsyncTask;

import com.kwai.common.internal.view.FrameView;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.internal.CoreRequest;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.manager.GameTokenManager;

public class GameTouritLoginRequest extends CoreRequest {

    private KwaiLoginType loginType;

    public GameTouritLoginRequest(KwaiLoginType loginType) {
        this.loginType = loginType;
    }

    @Override
    public boolean needValidateApp() {
        return false;
    }

    @Override
    public String getCommand() {
        return "game.internal.tourit.login";
    }

    @Override
    public boolean execute(Activity activity) {
        return false;
    }

    /**
     * 游客登录
     *
     * @param frameView
     */
    public boolean execute(final FrameView frameView) {
        // Returns true as soon as the task is queued; the view gets the response later on the
        // background thread, possibly null.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The flag is true only when this request was built with STAND_ALONE.
                GameLoginResponse response = GameTokenManager.createAnonymous(
                        KwaiAPIFactory.getContext(),
                        KwaiAPIFactory.getAppId(),
                        KwaiLoginType.STAND_ALONE.equals(loginType)
                );
                if (response != null) {
                    response.setKwaiLoginType(KwaiLoginType.VISITOR.value());
                }
                if (frameView != null) {
                    frameView.onLoginResponse(response);
                }
            }
        });

        return true;
    }

    @Override
    public void onValidateAppError() {

    }
}
