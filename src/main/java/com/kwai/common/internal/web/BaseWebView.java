/*
 * Every constructor ends in init, which fixes an order the subclasses rely on. It reads the
 * extras, attaches to the game manager, calls processIntent, picks an inflated or code-built
 * layout, calls initView, wires the WebView, and loads the page. Subclass hooks run from inside
 * the super constructor, so the subclass's own field initializers have not run yet when they are
 * called. A URL the page navigates to goes first to shouldOverrideUrl, then to the registered JS
 * bridges, then to the game's bridges; the first one that takes it stops the navigation. onDestroy
 * undoes the setup.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.kwai.common.internal.web.model.AllInWebViewOrientation;
import com.kwai.common.utils.ResUtil;

/**
 * A web page view: its layout (named by getLayoutName, built in code by the subclass when the
 * app has no such layout), the WebView clients, and the JS bridges. Built from an activity's
 * intent ({@code webview_url} and the subclass's extras) or from XML, then loaded by loadUrl. A
 * page with a {@code game_webview_id} belongs to the game's WebViewToGameManager of that id, which
 * also answers the page's calls to the game's own bridges.
 */
public abstract class BaseWebView extends LinearLayout {
    public String originUrl;
    /**
     * 0 means the page belongs to no game manager; getInt gives 0 when the extra is missing.
     */
    public int gameWebViewId;
    /** The Configuration orientation the page is laid out for. */
    public int activityOrientation = Configuration.ORIENTATION_PORTRAIT;
    protected Activity activity;
    /**
     * Initialized before init runs, since BaseWebView's field initializers come right after the
     * super call.
     */
    protected WebViewJsBridgeProxyManager webViewJsBridgeProxyManager = new WebViewJsBridgeProxyManager();
    private boolean dynamicBuildLayout;
    private View rootContainerView;
    /**
     * True by default; setClearCache can turn it off before onDestroy.
     */
    private boolean clearCache = true;

    public BaseWebView(Context context) {
        this(context, (AttributeSet) null);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The XML path passes no intent, so nothing loads until loadUrl(String) is called.
        init(context, null);
    }

    public BaseWebView(Activity activity, Intent data) {
        this(activity, null, data);
    }

    public BaseWebView(Activity activity, AttributeSet attrs, Intent data) {
        super(activity, attrs);
        init(activity, data);
    }

    public BaseWebView(Activity activity, AttributeSet attrs, int defStyleAttr, Intent data) {
        super(activity, attrs, defStyleAttr);
        init(activity, data);
    }

    private void init(Context context, Intent data) {
        // For a context that is not an activity, activity stays null.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        Bundle extras = data != null ? data.getExtras() : null;
        if (extras != null) {
            originUrl = extras.getString("webview_url");
            gameWebViewId = extras.getInt("game_webview_id");
        }
        WebViewToGameManager gameManager = gameWebViewId != 0 ? WebViewToGameManager.getGameManager(gameWebViewId) : null;
        if (gameManager != null) {
            gameManager.attach(this);
        }
        // Runs before any layout exists, so it can only read values. It receives null when there
        // are no extras.
        processIntent(extras);
        int layout = ResUtil.getLayout(context, getLayoutName());
        // 0 means the app has no such layout, and the subclass builds its views in initView with
        // this as the root.
        if (layout == 0) {
            dynamicBuildLayout = true;
            setOrientation(VERTICAL);
            rootContainerView = this;
        } else {
            // With attachToRoot set to true, inflate returns the root, so this branch also stores
            // this.
            rootContainerView = LayoutInflater.from(context).inflate(layout, this, true);
        }
        initView(context);
        // getWebView must return the finished WebView once initView is done; null leaves the page
        // without clients or settings.
        WebView webView = getWebView();
        if (webView != null) {
            setUpWebView(webView);
        }
        // Only an intent that carried webview_url loads the page here.
        if (extras != null && originUrl != null) {
            loadUrl();
        }
    }

    private void setUpWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The game manager is looked up again for every URL, not kept from init.
                WebViewToGameManager gameManager = gameWebViewId != 0 ? WebViewToGameManager.getGameManager(gameWebViewId) : null;
                // Returning true stops the WebView from navigating. view.getUrl() is the page's
                // own address, which the bridge parser gets alongside the requested one.
                return shouldOverrideUrl(url) || webViewJsBridgeProxyManager.iFrameJSParser(BaseWebView.this, view.getUrl(), url)
                        || (gameManager != null && gameManager.callGameBridge(url));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bar is hidden both here and at progress 100, so hideProgressBar must cope
                // with being called twice.
                hideProgressBar();
                onPageLoadFinished(url);
                // The abstract hook and the overridable hook with an empty default both run on
                // every finished load.
                onLoadPageFinish();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 100 is the WebChromeClient value for a complete load; any lower value updates
                // the bar.
                if (newProgress >= 100) {
                    hideProgressBar();
                } else {
                    showProgressBar(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
    }

    protected abstract String getLayoutName();

    protected abstract void initView(Context context);

    protected abstract void processIntent(Bundle bundle);

    public abstract void loadUrl();

    protected abstract void showProgressBar(int progress);

    protected abstract void hideProgressBar();

    public abstract void removeSelfOrFinish();

    public abstract boolean canCleanCookie();

    public abstract void onPageLoadFinished(String url);

    public abstract void setTitle(String title);

    public abstract boolean shouldOverrideUrl(String url);

    public abstract WebView getWebView();

    public abstract WebViewJsBridgeProxyManager.TitleBarListener getTitleBarListener();

    public void loadUrl(String url) {
        // Stores the address, because the subclass's no-argument loadUrl reads originUrl.
        originUrl = url;
        loadUrl();
    }

    public void registerJSBridge(BaseJSBridge bridge) {
        webViewJsBridgeProxyManager.registerJSBridge(bridge);
    }

    /** True when the app has no layout of getLayoutName and the subclass builds its views in code. */
    public boolean isDynamicBuildLayout() {
        return dynamicBuildLayout;
    }

    public View getRootContainerView() {
        return rootContainerView;
    }

    public void setClearCache(boolean clearCache) {
        this.clearCache = clearCache;
    }

    /** Goes back in the page history, else closes the page. */
    public void onBackPressed() {
        WebView webView = getWebView();
        // Back walks through the page's history first and closes the page only once there is none
        // left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            removeSelfOrFinish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onKeyBoardStatusChange(boolean visible) {
    }

    public void setWebViewOrientation(AllInWebViewOrientation orientation) {
        // Any value other than LANDSCAPE, including null, gives portrait.
        activityOrientation = orientation == AllInWebViewOrientation.LANDSCAPE
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    /** Shows (true) or hides the page's toolbar, where it has one. */
    public void updateToolBarStatus(boolean show) {
    }

    /** The page finished loading: a page with history buttons updates them. */
    public void onLoadPageFinish() {
    }

    public void onDestroy() {
        WebView webView = getWebView();
        if (webView != null) {
            if (clearCache) {
                // Passing true also removes the cache files on disk.
                webView.clearCache(true);
            }
            if (canCleanCookie()) {
                // The CookieManager is shared by the whole app, so this removes session cookies
                // for every page, not only this one.
                CookieManager.getInstance().removeSessionCookies(null);
            }
            // The WebView cannot be used after destroy, so this is the last step on it.
            webView.destroy();
        }
        // The bridges are told only after the WebView is gone.
        webViewJsBridgeProxyManager.onFinish();
    }
}
