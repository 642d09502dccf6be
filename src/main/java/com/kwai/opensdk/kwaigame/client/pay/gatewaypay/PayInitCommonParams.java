/*
 * Supplies the identity, device and login values the gateway pay SDK asks for at init. The kpn,
 * userId, sid, tokenValue and ssecurity values are read from GateWayPayManager's current payload
 * on every call. They therefore follow the latest order and are empty strings before one has been
 * parsed. Device ids come from DataUtil, and the channel and login state come from AllInSDKClient.
 */
package com.kwai.opensdk.kwaigame.client.pay.gatewaypay;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.kwai.common.utils.DataUtil;
import com.kwai.middleware.azeroth.configs.DefaultInitCommonParams;
import com.kwai.opensdk.allin.client.AllInSDKClient;

/**
 * 支付初始化公共参数
 */
public class PayInitCommonParams extends DefaultInitCommonParams {

    private Context mContext;

    public PayInitCommonParams( Context context ){
        mContext = context;
    }

    @Override
    public Application getContext() {
        // The result is the application context of whatever Context was passed in.
        // GateWayPayManager.init passes the Application itself.
        return (Application)mContext.getApplicationContext();
    }

    @Override
    public String getProductName() {
        // This reads the live payload on each call rather than a value stored at init.
        return GateWayPayManager.getInstance().getPayDataJSON().optString("kpn","");
    }

    @Override
    public String getDeviceId() {
        return DataUtil.getDeviceId();
    }

    @Override
    public String getOaid() {
        return DataUtil.getOaId();
    }

    @Override
    public String getGlobalId() {
        return DataUtil.getGlobalId();
    }

    @Override
    public String getChannel() {
        return AllInSDKClient.getChannel();
    }

    @Override
    public String getUserId() {
        return GateWayPayManager.getInstance().getPayDataJSON().optString("userId","");
    }

    @Override
    public String getPassportServiceID() {
        return GateWayPayManager.getInstance().getPayDataJSON().optString("sid","");
    }

    @Override
    public String getPassportServiceToken() {
        return GateWayPayManager.getInstance().getPayDataJSON().optString("tokenValue","");
    }

    @Override
    public String getPassportServiceSecurity() {
        return GateWayPayManager.getInstance().getPayDataJSON().optString("ssecurity","");
    }

    @Override
    public boolean isLogined() {
        // A user counts as logged in when AllInSDKClient reports a non-empty game id.
        return !TextUtils.isEmpty(AllInSDKClient.getGameId());
    }

    /**
     * This override and those below return fixed values and ignore their arguments.
     */
    @Override
    public Intent createIntentWithAnyUri(Context context, Uri targetUri, boolean needWithKwaiPrefix, boolean addNewTask ) {
        return null;
    }
    @Override
    public boolean isLowPhone() {
        return false;
    }

    @Override
    public boolean isAgreePrivacy() {
        return false;
    }

    @Override
    public String getPassportPassToken() {
        return "";
    }

}
