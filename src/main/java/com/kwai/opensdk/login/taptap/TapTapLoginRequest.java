/*
 * Bridges the TapTap SDK into the platform login interface. It reads the client id from manifest
 * meta-data. execute initialises the SDK, registers a callback that turns the SDK's result into
 * ILoginResponse calls, and then starts the login. The result arrives later through that callback;
 * execute's return value only says whether the login was started.
 */
package com.kwai.opensdk.login.taptap;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.opensdk.platform.CommonConstants;
import com.kwai.opensdk.platform.ILoginRequest;
import com.kwai.opensdk.platform.ILoginResponse;
import com.taptap.sdk.TapLoginHelper;

/**
 * TapTap login, loaded by name in PlatformManager: the TapTap SDK, set up with the manifest's
 * TAPTAP_CLIENT_ID, hands back an access token and the user's open id.
 */
public class TapTapLoginRequest implements ILoginRequest {
    private static final String CLIENT_ID = "TAPTAP_CLIENT_ID";

    private static String clientId() {
        Object id = AllInSdkUtil.getMetaDataByKey(CLIENT_ID);
        // String.valueOf keeps a numeric meta-data value usable as an id; a missing key gives
        // null.
        return id == null ? null : String.valueOf(id);
    }

    @Override
    public boolean appInstalled(Context context) {
        // Without a client id the channel reports not installed, even when the TapTap app is
        // present.
        return !TextUtils.isEmpty(clientId()) && TapLoginHelper.isTapTapInstalled(context);
    }

    @Override
    public boolean execute(Activity activity, String scope, final ILoginResponse response) {
        String clientId = clientId();
        if (TextUtils.isEmpty(clientId)) {
            // The failure is reported to the response and also returned as false.
            response.onFailed(-1, "TAPTAP_CLIENT_ID is not set");
            return false;
        }
        // Init and callback registration happen before startTapLogin, so the callback is in place
        // when the result comes.
        TapLoginHelper.init(activity.getApplicationContext(), clientId);
        TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
            @Override
            public void onLoginSuccess(TapLoginHelper.AccessToken token) {
                Bundle bundle = new Bundle();
                bundle.putString(CommonConstants.ACCESS_TOKEN, token.accessToken);
                // The open id is passed as the user id the platform layer reads.
                bundle.putString(CommonConstants.USER_ID, token.openId);
                response.onSuccess(CommonConstants.CHANNEL_TAPTAP, bundle);
            }

            @Override
            public void onLoginCancel() {
                response.onCancel(CommonConstants.CHANNEL_TAPTAP);
            }

            @Override
            public void onLoginError(int code, String message) {
                response.onFailed(code, message);
            }
        });
        // An empty scope falls back to CommonConstants.TAPTAP_SCOPE.
        TapLoginHelper.startTapLogin(activity, TextUtils.isEmpty(scope) ? CommonConstants.TAPTAP_SCOPE : scope);
        return true;
    }
}
