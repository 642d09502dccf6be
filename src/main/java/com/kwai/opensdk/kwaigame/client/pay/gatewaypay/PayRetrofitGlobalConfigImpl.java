/*
 * Supplies network settings to the gateway pay SDK and opens any gateway URI it hands back in an
 * external ACTION_VIEW activity. The user agent carries the SDK version. The cookie and
 * URL-parameter hooks return null, and isKwaiUrl accepts every URL.
 */
package com.kwai.opensdk.kwaigame.client.pay.gatewaypay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.DataUtil;
import com.velbeno.gateway.pay.api.PayRetrofitInitConfig;

import java.util.List;
import java.util.Map;

/**
 * 支付retrofit 初始化config
 */

public class PayRetrofitGlobalConfigImpl implements PayRetrofitInitConfig {
    private String TAG = PayRetrofitGlobalConfigImpl.class.getSimpleName();

    public PayRetrofitGlobalConfigImpl() {
    }

    @Override
    public void processGatewayPayUri(Context context, Uri uri) {
        Flog.d(TAG, "processGatewayPayUri:" + uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Android rejects startActivity from a non-Activity context unless FLAG_ACTIVITY_NEW_TASK
        // is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public String getUserAgent() {
        // The value begins with a space, then "Kwai/" and the SDK version from DataUtil.
        return " Kwai/" + DataUtil.getSDKVersion();
    }

    @Override
    public List<String> getExtraCookieList() {
        return null;
    }

    @Override
    public Map<String, String> getExtraUrlParams() {
        return null;
    }

    @Override
    public boolean isKwaiUrl(String url) {
        return true;
    }

}
