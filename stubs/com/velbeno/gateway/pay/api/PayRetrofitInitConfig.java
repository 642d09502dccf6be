// Stand-in for the gateway pay SDK's network settings the app supplies
// (com.velbeno.gateway.pay.api.PayRetrofitInitConfig).
package com.velbeno.gateway.pay.api;

import android.content.Context;
import android.net.Uri;

import java.util.List;
import java.util.Map;

public interface PayRetrofitInitConfig {
    void processGatewayPayUri(Context context, Uri uri);

    String getUserAgent();

    List<String> getExtraCookieList();

    Map<String, String> getExtraUrlParams();

    boolean isKwaiUrl(String url);
}
