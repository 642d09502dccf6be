/*
 * Base for JS bridge commands: each subclass names its command and runs it from a URL, and may
 * override the activity-result, finish and permission hooks. The static evaluateJavascript helper
 * calls a named JavaScript function with a JSON argument on the UI thread.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.kwai.common.ActivityLifeCycleListener;
import com.kwai.common.GlobalData;
import com.kwai.common.utils.ThreadUtil;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class BaseJSBridge {
    public abstract String getBridgeCommand();

    public abstract void executeIFrameJS(BaseWebView webView, String url);

    public void onActivityResult(WebView webView, Context context, int requestCode, int resultCode,
        Intent data) {
    }

    public void onFinish() {
    }

    public void onRequestPermissionsResult(WebView webView, Activity activity, int requestCode,
        String[] permissions,
        int[] grantResults) {
        // Default permission handling passes the result to every listener registered in
        // GlobalData, without using the WebView.
        for (ActivityLifeCycleListener activityLifeCycleListener : GlobalData.getActivityLifeCycleListener()) {
            activityLifeCycleListener.onRequestPermissionsResult(activity, requestCode,
                    permissions, grantResults);
        }
    }

    /**
     * Builds "javascript:" + jsName + "(" + json + ")", so jsName "cb" with {"a":1} gives
     * javascript:cb({"a":1}). The reference is checked again inside the UI task because the
     * WebView may be collected before the task runs.
     */
    public static void evaluateJavascript(final WeakReference<WebView> webView, final String jsName,
        final JSONObject value,
        final ValueCallback<String> valueCallback) {
        if (webView == null || webView.get() == null) {
            return;
        }
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                if (webView == null || webView.get() == null) {
                    return;
                }
                // KitKat and newer run the script with evaluateJavascript and pass its result to
                // valueCallback; older versions load it as a URL, so valueCallback is never
                // called.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.get().evaluateJavascript(
                            "javascript:" + jsName + "(" + value.toString() + ")", valueCallback);
                } else {
                    WebView webView2 = webView.get();
                    String str = "javascript:" + jsName + "(" + value.toString() + ");";
                    webView2.loadUrl(str);
                    JSHookAop.loadUrl(webView2, str);
                }
            }
        });
    }
}
