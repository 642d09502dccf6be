/*
 * Launches KwaiWebViewActivity for the address in the request URL's url parameter, answering
 * openNativeWebview. It does nothing when that parameter is empty or when the WebView's context is
 * not an Activity, because the code casts the context to an Activity to start the new screen. The
 * extras ask for a shown title, no orientation request and a hidden web title, and carry protocol
 * cookies from PermissionRemindManager. The page gets no callback, and launch failures are only
 * printed.
 */
package com.kwai.common.internal.web.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.common.internal.web.BaseJSBridge;
import com.kwai.common.internal.web.BaseWebView;
import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.common.permission.PermissionRemindManager;

public class OpenNativeWebViewBridge extends BaseJSBridge {

    @Override
    public void executeIFrameJS(BaseWebView baseWebView, String url) {
        Uri uri = Uri.parse(url);
        String nativeUrl = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(nativeUrl)) {
            return;
        }
        if (!(baseWebView.getContext() instanceof Activity)) {
            return;
        }
        try {
            Activity activity = (Activity) baseWebView.getContext();
            Intent intent = new Intent(activity, KwaiWebViewActivity.class);
            final Bundle bundle = new Bundle();
            bundle.putString("extra_url", nativeUrl);
            bundle.putBoolean("extra_need_show_title", true);
            bundle.putBoolean("isRequestedOrientation", false);
            bundle.putSerializable("game_cookie", PermissionRemindManager.getInstance().getProtocolCookies());
            bundle.putBoolean("web_extra_need_show_title", false);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public String getBridgeCommand() {
        return "openNativeWebview";
    }
}
