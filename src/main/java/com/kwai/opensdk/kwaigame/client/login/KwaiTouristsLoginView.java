/*
 * Builds a plain vertical panel with the tourist's account text and an enter button, and ends
 * either through that button or the back key. Both paths take the last tourist login response from
 * GameTokenManager and close the page. They then strip the tourist user info from its token and
 * pass it to the game's login handler. isTouristAutoLogin decides, from a token, whether this page
 * applies.
 */
package com.kwai.opensdk.kwaigame.client.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.login.ILoginHandler;
import com.kwai.opensdk.manager.GameTokenManager;

/**
 * Shows the user name and password the server gave a new tourist account (user_name, user_psd),
 * then hands that login on to the login screen.
 */
public class KwaiTouristsLoginView extends FrameView {
    private final Bundle mParams;
    private LinearLayout mView;

    public KwaiTouristsLoginView(Activity activity, Bundle params) {
        super(activity, params);
        mParams = params;
    }

    /** A tourist login whose account has a user name and password to show first. */
    public static boolean isTouristAutoLogin(GameToken token) {
        // A token whose tourist info enterGame has already cleared returns false, so the page does
        // not show again for the same login.
        return token != null && token.isTourist() && token.getTouristsUserInfo() != null;
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        // The view is built on attach, not in the constructor, because it needs the activity;
        // getView returns null before then.
        mView = new LinearLayout(activity);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setBackgroundColor(0xEEFFFFFF);
        mView.setPadding(60, 60, 60, 60);
        TextView account = new TextView(activity);
        account.setTextColor(0xFF222222);
        // The format string takes the user name first and the password second.
        account.setText(String.format(ResourceManager.getString(activity, "kwai_tourist_account_info"),
                mParams.getString("user_name"), mParams.getString("user_psd")));
        mView.addView(account);
        TextView enter = new TextView(activity);
        enter.setTextColor(0xFFFF5000);
        enter.setPadding(0, 40, 0, 0);
        enter.setText(ResourceManager.getString(activity, "kwai_tourist_enter_game"));
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterGame();
            }
        });
        mView.addView(enter);
    }

    private void enterGame() {
        // Taken before finish. With no stored response or no login handler, the page still closes
        // but no login is reported.
        GameLoginResponse response = GameTokenManager.takeLastTouristAccount();
        finish();
        ILoginHandler handler = KwaiAPIFactory.getLoginHandler();
        if (handler != null && response != null) {
            response.getGameToken().setTouristsUserInfo(null);
            handler.onLoginResponse(response);
        }
    }

    @Override
    public void onBackPressed() {
        enterGame();
    }

    @Override
    public View getView() {
        return mView;
    }
}
