/*
 * Static helpers for the cashier payment flow. init must run first, with any Context, so that
 * buildHeaderParam can add the calling package to the request headers; before init that header is
 * simply left out. The other methods turn cent amounts into yuan text and pass small view tasks to
 * other helpers.
 */
package com.kwai.common.utils;

import android.content.Context;
import android.view.View;

import com.kwai.opensdk.allin.client.AllInSDKClient;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/** Helpers of the gateway (cashier) payment. */
public class GatewayPayUtils {

    /**
     * Holds the application context rather than an Activity, so keeping it in a static field does
     * not keep a screen alive. It stays null until init runs.
     */
    private static Context sContext;

    /** Keeps the app's context for the requests' headers. */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** An amount in cents as yuan with two decimals, e.g. 1990 gives "19.90" and 5 gives "0.05". */
    public static String getMoneyStrWithTwoDecimal(long cents) {
        // valueOf(unscaled, scale) moves the decimal point two places left without any
        // floating-point rounding, so -250 gives "-2.50".
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    /**
     * The headers of the gateway requests: the app and the logged-in player's game id and token
     * ("" before login), and the package paying.
     */
    public static Map<String, String> buildHeaderParam() {
        Map<String, String> headers = new HashMap<>();
        headers.put("app_id", DataUtil.getAppId());
        headers.put("game_id", AllInSDKClient.getGameId());
        headers.put("game_token", AllInSDKClient.getGameToken());
        // A missing context only drops the package header; the other three headers are always
        // present.
        if (sContext != null) {
            headers.put("kpn", sContext.getPackageName());
        }
        return headers;
    }

    public static void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static int dip2px(Context context, float dp) {
        return ViewUtil.dip2px(context, dp);
    }
}
