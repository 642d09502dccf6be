/*
 * Shows a web page in a view laid over the activity's content, with a progress bar as its only
 * extra UI. These overrides supply the layout name, bind the web view and bar, read a flag that
 * suppresses progress display, and drive the bar. loadUrl lets the JS bridge manager claim the URL
 * first and loads it directly only when the manager declines. Closing detaches this view from the
 * activity's content frame rather than finishing the activity.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.kwai.common.utils.ResUtil;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

public class GameStyleFloatWebView extends BaseWebView {

    /**
     * Set by the attribute constructors and again in initView; loadUrl and removeSelfOrFinish act
     * only when it is an Activity.
     */
    private Context mContext;
    WebView webView;
    ProgressBar progressBar;
    /**
     * False unless the extras carry hide_progress as true; when true, showProgressBar does
     * nothing, though hideProgressBar still hides the bar.
     */
    boolean hideProgress;

    public GameStyleFloatWebView(Activity context, Intent intent) {
        super(context, intent);
    }

    public GameStyleFloatWebView(Activity context, AttributeSet attrs, Intent intent) {
        super(context, attrs, intent);
        mContext = context;
    }

    public GameStyleFloatWebView(Activity context, AttributeSet attrs, int defStyleAttr, Intent intent) {
        super(context, attrs, defStyleAttr, intent);
        mContext = context;
    }

    @Override
    protected String getLayoutName() {
        return "allin_game_float_webview";
    }

    @Override
    protected void initView(Context context) {
        mContext = context;
        // Views are found by resource name through ResUtil, matching the layout that is also
        // chosen by name.
        webView = findViewById(ResUtil.getId(context, "webview"));
        progressBar = findViewById(ResUtil.getId(mContext, "progressBar"));
    }

    @Override
    protected void processIntent(Bundle extras) {
        if (extras != null) {
            hideProgress = extras.getBoolean("hide_progress");
        }
    }

    @Override
    protected void showProgressBar(int curProgress) {
        if (hideProgress){
            return;
        }
        progressBar.setProgress(curProgress);
        progressBar.setVisibility(View.VISIBLE);

    }

    @Override
    protected void hideProgressBar() {
        progressBar.setVisibility(GONE);
    }

    @Override
    public boolean canCleanCookie() {
        return false;
    }

    @Override
    public WebViewJsBridgeProxyManager.TitleBarListener getTitleBarListener() {
        // A do-nothing listener: this view has no title bar, so right-button text and red-dot
        // requests are ignored.
        return new WebViewJsBridgeProxyManager.TitleBarListener() {
            @Override
            public void setRightBtnText(String text, final View.OnClickListener onClickListener) {

            }

            @Override
            public void setRightRedDotVisible(boolean isVisible) {

            }
        };
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        return false;
    }

    @Override
    public void onPageLoadFinished(String url) {

    }

    @Override
    public void loadUrl() {
        if (mContext instanceof Activity) {
            // A true return means the manager handled originUrl; only on false is the page loaded
            // directly and the load also reported to JSHookAop.
            if (!webViewJsBridgeProxyManager.iFrameJSParser(this, originUrl, originUrl)) {
                webView.loadUrl(originUrl);
                JSHookAop.loadUrl(webView, originUrl);
            }
        }
    }

    @Override
    public void removeSelfOrFinish() {
        if (mContext instanceof Activity){
            // The view must sit in the activity's android.R.id.content frame; removing it there
            // closes the overlay while the activity stays open.
            FrameLayout webContainer = (FrameLayout) ((Activity)mContext).getWindow().getDecorView().findViewById(android.R.id.content);
            webContainer.removeView(this);
        }
    }
}
