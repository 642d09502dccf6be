/*
 * An invisible relay: onCreate passes the intent that started it to an API made by the factory,
 * then finishes at once, whatever the outcome.
 */
package com.kwai.game.kwai;

import android.app.Activity;
import android.os.Bundle;

import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.IKwaiAPI;

/**
 * Receives every login result and error of the account SDK (GameLoginResponse.toIntent) and hands
 * it to KwaiAPIV2, which answers the game; shows nothing.
 */
public class KwaiHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the factory has no context yet, no API is made, the intent is dropped, and the
        // activity still finishes.
        IKwaiAPI api = KwaiAPIFactory.getContext() != null ? KwaiAPIFactory.createKwaiAPI() : null;
        if (api != null) {
            api.handleResponse(getIntent(), this);
        }
        finish();
    }
}
