// Stand-in for the SensorsData analytics WebView hook: it only hands the call on to the WebView.
package com.sensorsdata.analytics.android.sdk.jsbridge;

import android.webkit.WebView;

public class JSHookAop {
    public static void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    public static void postUrl(WebView webView, String url, byte[] postData) {
        webView.postUrl(url, postData);
    }
}
