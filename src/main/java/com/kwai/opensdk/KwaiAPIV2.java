package com.kwai.opensdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.live.ILiveListener;
import com.kwai.common.live.IWatchLiveListener;
import com.kwai.common.login.ILoginListener;
import com.kwai.common.pay.model.PayParams;
import com.kwai.opensdk.allin.IKwaiAPI;
import com.kwai.opensdk.allin.client.certificaiton.CertificationCallback;
import com.kwai.opensdk.allin.client.certificaiton.GameAntiAddictListener;
import com.kwai.opensdk.allin.client.floatview.FloatViewInitLocation;
import com.kwai.opensdk.allin.internal.CoreRequest;
import com.kwai.opensdk.allin.internal.bind.IBindListener;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.allin.pay.IPayListener;
import com.kwai.opensdk.kwaigame.client.pay.PayGlobalData;
import com.kwai.opensdk.login.IKwaiOauthErrorListener;

/**
 * Minimal copy (the login area owns the full class): only the pay listeners are served here, kept
 * in PayGlobalData, where the pay flows report their results. Every other member does nothing.
 */
public class KwaiAPIV2 implements IKwaiAPI {

    @Override
    public void registerPayListener(IPayListener listener) {
        if (listener != null && !PayGlobalData.getClientPayListenerList().contains(listener)) {
            PayGlobalData.getClientPayListenerList().add(listener);
        }
    }

    @Override
    public void unRegisterPayListener(IPayListener listener) {
        PayGlobalData.getClientPayListenerList().remove(listener);
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void enableCustomUI(boolean disable) {
    }

    @Override
    public boolean sendRequest(Activity activity, CoreRequest request) {
        return false;
    }

    @Override
    public void login(Activity activity) {
    }

    @Override
    public void login(Activity activity, String scope, IKwaiOauthErrorListener errorListener) {
    }

    @Override
    public void thirdLogin(String platform, Bundle bundle) {
    }

    @Override
    public void logoffAccount() {
    }

    @Override
    public void queryAdult() {
    }

    @Override
    public void bind(Activity activity) {
    }

    @Override
    public void bind(Activity activity, String thirdPlatform) {
    }

    @Override
    public void bind(Activity activity, KwaiLoginType type) {
    }

    @Override
    public void switchLogin(Activity activity) {
    }

    @Override
    public void refreshToken(Activity activity) {
    }

    @Override
    public void login(Activity activity, KwaiLoginType type) {
    }

    @Override
    public void logoff() {
    }

    @Override
    public void switchLogin(Activity activity, KwaiLoginType type) {
    }

    @Override
    public void requestNewAuthorize(Activity activity, KwaiLoginType type) {
    }

    @Override
    public void pay(Activity activity, PayParams payParams) {
    }

    @Override
    public boolean isKwaiAppInstalled() {
        return false;
    }

    @Override
    public String getSdkVersion() {
        return KwaiAPIFactory.getVersion();
    }

    @Override
    public void registerLoginListener(ILoginListener listener) {
    }

    @Override
    public void unRegisterLoginListener(ILoginListener listener) {
    }

    @Override
    public void registerLiveListener(ILiveListener listener) {
    }

    @Override
    public void unRegisterLiveListener(ILiveListener listener) {
    }

    @Override
    public void registerWatchLiveListener(IWatchLiveListener listener) {
    }

    @Override
    public void unRegisterWatchLiveListener(IWatchLiveListener listener) {
    }

    @Override
    public void registerBindListener(IBindListener listener) {
    }

    @Override
    public void unReigsterBindListener(IBindListener listener) {
    }

    @Override
    public boolean handleResponse(Intent intent, Activity activity) {
        return false;
    }

    @Override
    public void registerGameAntiAddictListener(GameAntiAddictListener antiAddictListener) {
    }

    @Override
    public void syncAntiAddictStatus() {
    }

    @Override
    public void takeOverAntiAddictRequest(boolean take) {
    }

    @Override
    public void setAntiAddictResponseIfTakeOver(AddictionInfo result) {
    }

    @Override
    public void setFloatViewInitLocation(FloatViewInitLocation floatViewInitLocation) {
    }

    @Override
    public boolean hideFloatView(Activity activity) {
        return false;
    }

    @Override
    public boolean showFloatView(Activity activity) {
        return false;
    }

    @Override
    public void setFloatViewRedIconStatus(boolean isShowRedIcon) {
    }

    @Override
    public boolean isKwaiAppSupportAPI() {
        return false;
    }

    @Override
    public boolean isSupportAPI(KwaiLoginType type) {
        return false;
    }

    @Override
    public void startUserCertification(Activity activity, CertificationCallback callback) {
    }

    @Override
    public int getKwaiAppSupportAPILevel() {
        return 0;
    }

    @Override
    public void showUserCenter(Activity activity) {
    }
}
