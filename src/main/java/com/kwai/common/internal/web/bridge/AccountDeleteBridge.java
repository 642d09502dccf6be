/*
 * Answers a page's accountDeleteSwitch request with ConfigTask.getAccountDeleteSwitch(). The value
 * is wrapped as {"result": value} and passed to the JavaScript function named by the request URL's
 * callback query parameter.
 */
package com.kwai.common.internal.web.bridge;

import android.net.Uri;

import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.web.BaseJSBridge;
import com.kwai.common.internal.web.BaseWebView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AccountDeleteBridge extends BaseJSBridge {

    public static final String COMMAND = "accountDeleteSwitch";

    private static final String TAG = "AccountDeleteBridge";

    @Override
    public void executeIFrameJS(BaseWebView baseWebView, final String url) {
        Flog.d(TAG, "url:" + url);
        final WeakReference webViewWeakRef = new WeakReference<>(baseWebView.getWebView());
        final JSONObject resultObj = new JSONObject();
        // Any exception, whether from building the JSON or from reading the URL, is only logged,
        // and the page then gets no callback at all.
        try {
            resultObj.put("result", ConfigTask.getAccountDeleteSwitch());
            final Uri uri = Uri.parse(url);
            evaluateJavascript(webViewWeakRef, uri.getQueryParameter("callback"), resultObj, null);
        } catch (final Exception e) {
            Flog.e(TAG, e.getMessage());
        }
    }

    @Override
    public String getBridgeCommand() {
        return COMMAND;
    }
}
