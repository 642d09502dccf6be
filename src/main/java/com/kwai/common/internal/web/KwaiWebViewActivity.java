/*
 * onCreate turns the launching intent into the extras AllInDefaultWebView reads and builds that
 * view with them. The rest of the activity forwards back presses, results, permission answers and
 * destruction to the view. All changes are made on a copy of the extras, so the original intent
 * stays as it was.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;

import java.io.Serializable;
import java.util.Map;

/**
 * The SDK's own web page (protocol links, customer service, feedback, every ACTIVITY_WEB route):
 * an AllInDefaultWebView filling the activity. Extras: {@code extra_url} (or {@code webview_url}),
 * {@code extra_title}, {@code extra_need_show_title} (the title bar, shown by default; an explicit
 * {@code web_extra_need_show_title} wins), {@code isRequestedOrientation} (true by default: the page
 * keeps the orientation it opened in), {@code game_cookie} (a map set as cookies of the page's
 * address before it loads), {@code extra_load_url_method} and {@code extra_post_param}.
 */
public class KwaiWebViewActivity extends Activity {
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_NEED_SHOW_TITLE = "extra_need_show_title";
    public static final String EXTRA_IS_REQUESTED_ORIENTATION = "isRequestedOrientation";
    public static final String EXTRA_GAME_COOKIE = "game_cookie";
    /**
     * The key BaseWebView.init reads the page address from.
     */
    private static final String WEBVIEW_URL = "webview_url";

    private AllInDefaultWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, or the window ignores it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        // Missing extras become an empty bundle, so the steps below need no null checks.
        Bundle extras = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        // For example, with only extra_url set to "a" the page loads "a"; when both keys are set,
        // webview_url wins.
        String url = extras.getString(WEBVIEW_URL, extras.getString(EXTRA_URL));
        extras.putString(WEBVIEW_URL, url);
        if (!extras.containsKey(AllInDefaultWebView.EXTRA_NEED_SHOW_TITLE)) {
            extras.putBoolean(AllInDefaultWebView.EXTRA_NEED_SHOW_TITLE, extras.getBoolean(EXTRA_NEED_SHOW_TITLE, true));
        }
        // For example, a page opened in landscape gets SENSOR_LANDSCAPE: it may flip between the
        // two landscape sides but never turns to portrait.
        if (extras.getBoolean(EXTRA_IS_REQUESTED_ORIENTATION, true)) {
            setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        Serializable cookies = extras.getSerializable(EXTRA_GAME_COOKIE);
        // Cookies need both an address and a Map. Each key and value is turned into text as
        // key=value, and all of them are set before the view is built, because building it loads
        // the page.
        if (!TextUtils.isEmpty(url) && cookies instanceof Map) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (Map.Entry<?, ?> cookie : ((Map<?, ?>) cookies).entrySet()) {
                cookieManager.setCookie(url, cookie.getKey() + "=" + cookie.getValue());
            }
        }
        // The copy keeps the launching intent's other fields, and replaceExtras swaps in the
        // edited bundle.
        Intent data = new Intent(intent);
        data.replaceExtras(extras);
        // Building the view with an intent makes BaseWebView.init load the address right away.
        webView = new AllInDefaultWebView(this, data);
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public BaseWebView getBaseWebView() {
        return webView;
    }

    @Override
    public void onBackPressed() {
        // The page goes back in its history, or finishes this activity.
        webView.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        webView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.onDestroy();
        }
    }
}
