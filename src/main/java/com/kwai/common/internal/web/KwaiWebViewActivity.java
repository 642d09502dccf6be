package com.kwai.common.internal.web;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows a page (extra_url; extra_title as the title) in the app's own web view. */
public class KwaiWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("extra_title");
        if (title != null) {
            setTitle(title);
        }
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("extra_url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
