/*
 * Checks for the WeChat app through an IWXAPI built with the configured WeChat app id. Login is
 * delegated to WeChatSSOActivity.start, which returns whether the login activity was launched.
 */
package com.kwai.opensdk.login.wx;

import android.app.Activity;
import android.content.Context;

import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.platform.ILoginRequest;
import com.kwai.opensdk.platform.ILoginResponse;
import com.kwai.opensdk.platform.PlatformManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatLoginRequest implements ILoginRequest {
    @Override
    public boolean appInstalled(Context context) {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context.getApplicationContext(), PlatformManager.getAppID(KwaiLoginType.WEIXIN), true);
        return wxapi.isWXAppInstalled();
    }

    @Override
    public boolean execute(Activity activity, String scope, ILoginResponse response) {
        // A false result means WeChat is missing or app registration failed, and the callback has
        // already received onFailed.
        return WeChatSSOActivity.start(activity, scope, response);
    }
}
