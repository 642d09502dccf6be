/*
 * Shows a web page in a full activity with a title bar, a bottom toolbar (back, forward, reload,
 * share, back to game) and a progress bar. processIntent turns intent extras into flags for hiding
 * the toolbar, title and progress, a share option value and an orientation, and initView applies
 * them after binding views and wiring click handlers. Back, forward and reload are disabled when
 * they start navigation and re-enabled from the web view's history in onLoadPageFinish.
 * Configuration changes re-run adapterViewByOrientation, and a layout listener re-spaces the
 * toolbar buttons whenever the toolbar width changes. Closing finishes the hosting activity.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.common.internal.web.model.AllInWebViewOrientation;
import com.kwai.common.internal.web.model.AllInWebViewShareOption;
import com.kwai.common.utils.ResUtil;
import com.kwai.common.utils.ThreadUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

public class GameStyleWebView extends BaseWebView {

    /**
     * Intent extra keys read in processIntent; the title and progress flags are read there under
     * literal keys instead.
     */
    public static final String EXTRA_HIDE_TOOLBAR = "hide_toolbar";
    public static final String EXTRA_SHARE_OPTIONS = "share_options";
    public static final String EXTRA_ORIENTATION = "orientation";

    /**
     * Kept current by the setWebViewOrientation override before it delegates to the base class.
     */
    private AllInWebViewOrientation allInWebViewOrientation;

    private RelativeLayout titleBarArea;
    private ImageView shareTitleBarIv;
    private RelativeLayout toolbarArea;
    private TextView titleTv;
    private WebView webView;
    private LinearLayout backArea;
    private LinearLayout forwardArea;
    private LinearLayout reloadArea;
    private LinearLayout shareArea;
    private LinearLayout backGameArea;
    private ProgressBar progressBar;
    private LinearLayout bottomBarArea;
    /**
     * Also rewritten by updateToolBarStatus to the inverse of its argument; while true,
     * adapterViewByOrientation and onKeyBoardStatusChange leave the bars untouched.
     */
    private boolean hideToolBar;
    private boolean hideTitle;
    private boolean hideProgress;
    private Context mContext;
    /**
     * Passed to WebViewShareDialog.getShareView; when that yields null or an empty list, both
     * share buttons are hidden.
     */
    private int shareOptions;
    /**
     * Toolbar width seen by the last computerBottomLayout run, starting at 0, so a repeated width
     * skips the re-spacing.
     */
    private int lastToolBarArea;

    public GameStyleWebView(Activity context, Intent intent) {
        super(context, intent);
    }

    public GameStyleWebView(Activity context, AttributeSet attrs, Intent intent) {
        super(context, attrs, intent);
    }

    public GameStyleWebView(Activity context, AttributeSet attrs, int defStyleAttr, Intent intent) {
        super(context, attrs, defStyleAttr, intent);
    }

    @Override
    protected String getLayoutName() {
        return "allin_game_webview";
    }

    @Override
    protected void initView(Context context) {
        mContext = context;
        titleBarArea = findViewById(ResUtil.getId(mContext, "titleBarArea"));
        titleTv = findViewById(ResUtil.getId(mContext, "title_tv"));
        shareTitleBarIv = findViewById(ResUtil.getId(mContext, "share_title_bar_iv"));
        progressBar = findViewById(ResUtil.getId(mContext, "progressBar"));
        webView = findViewById(ResUtil.getId(mContext, "webview"));
        backArea = findViewById(ResUtil.getId(mContext, "backArea"));
        forwardArea = findViewById(ResUtil.getId(mContext, "forwardArea"));
        reloadArea = findViewById(ResUtil.getId(mContext, "reloadArea"));
        shareArea = findViewById(ResUtil.getId(mContext, "shareArea"));
        backGameArea = findViewById(ResUtil.getId(mContext, "backgame"));
        bottomBarArea = findViewById(ResUtil.getId(mContext, "bottomBar"));
        toolbarArea = findViewById(ResUtil.getId(mContext, "toolbar_area"));

        // Applies the flags stored by processIntent; a hidden toolbar hides both bars through
        // updateToolBarStatus(false), and the title is handled separately below.
        progressBar.setVisibility(hideProgress ? GONE : VISIBLE);
        setWebViewOrientation(allInWebViewOrientation);
        if (hideToolBar) {
            updateToolBarStatus(false);
        }
        updateTitleStatus(hideTitle);

        backArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Stays disabled until onLoadPageFinish recomputes it from canGoBack, so repeated
                // taps during the load cannot go back more than once.
                if (webView.canGoBack()) {
                    backArea.setEnabled(false);
                    webView.goBack();
                }
            }
        });
        forwardArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (webView.canGoForward()) {
                    forwardArea.setEnabled(false);
                    webView.goForward();
                }
            }
        });
        reloadArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Reload is always allowed, then disabled until onLoadPageFinish re-enables it.
                reloadArea.setEnabled(false);
                webView.reload();
            }
        });
        backGameArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Same close path as onBackPressed: finish the activity, then run onDestroy.
                removeSelfOrFinish();
                onDestroy();
            }
        });
        // Share handlers are attached only when the options yield at least one share view;
        // otherwise both share buttons are hidden.
        if (WebViewShareDialog.getShareView(shareOptions) != null && WebViewShareDialog.getShareView(shareOptions).size() > 0) {
            shareArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    if (mContext instanceof Activity) {
                        WebViewShareDialog dialog = new WebViewShareDialog((Activity) mContext, shareOptions, new WebViewShareItemClickListener() {
                            @Override
                            public void onClick(AllInWebViewShareOption shareOption) {
                                // The chosen option goes to the manager registered under
                                // gameWebViewId; if none is registered the click is dropped.
                                WebViewToGameManager manager = WebViewToGameManager.getGameManager(gameWebViewId);
                                if (manager != null) {
                                    manager.getMyListener().didClickWebViewShareOption(shareOption);
                                }
                            }
                        });
                        dialog.show();
                    }
                }
            });
            // The title-bar share icon opens the same dialog, used when the toolbar share button
            // is hidden in portrait.
            shareTitleBarIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    if (mContext instanceof Activity) {
                        WebViewShareDialog dialog = new WebViewShareDialog((Activity) mContext, shareOptions, new WebViewShareItemClickListener() {
                            @Override
                            public void onClick(AllInWebViewShareOption shareOption) {
                                WebViewToGameManager manager = WebViewToGameManager.getGameManager(gameWebViewId);
                                if (manager != null) {
                                    manager.getMyListener().didClickWebViewShareOption(shareOption);
                                }
                            }
                        });
                        dialog.show();
                    }
                }
            });
        } else {
            shareArea.setVisibility(GONE);
            shareTitleBarIv.setVisibility(GONE);
        }
        // Both start disabled because no history exists yet; onLoadPageFinish enables them from
        // the web view's state.
        backArea.setEnabled(false);
        forwardArea.setEnabled(false);
        adapterViewByOrientation();
        // Runs on every layout pass; computerBottomLayout itself returns early unless the toolbar
        // width changed.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                computerBottomLayout();
            }
        });
    }

    @Override
    protected void processIntent(Bundle extras) {
        if (extras != null) {
            hideToolBar = extras.getBoolean(EXTRA_HIDE_TOOLBAR);
            hideTitle = extras.getBoolean("hide_title");
            hideProgress = extras.getBoolean("hide_progress");
            shareOptions = extras.getInt(EXTRA_SHARE_OPTIONS);
            // A missing orientation extra makes getInt return 0, which is what valueInstance then
            // receives.
            allInWebViewOrientation = AllInWebViewOrientation.valueInstance(extras.getInt(EXTRA_ORIENTATION));
        }
    }

    @Override
    protected void showProgressBar(int curProgress) {
        if (hideProgress){
            return;
        }
        progressBar.setProgress(curProgress);
        progressBar.setVisibility(VISIBLE);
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
        // Returns quietly if called before initView has bound the title views.
        if (titleTv == null || titleBarArea == null) {
            return;
        }
        titleTv.setText(title);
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
        // Disabled here and re-enabled by onLoadPageFinish once the page has loaded.
        reloadArea.setEnabled(false);
        if (mContext instanceof Activity) {
            if (!webViewJsBridgeProxyManager.iFrameJSParser(this, originUrl, originUrl)) {
                webView.loadUrl(originUrl);
                JSHookAop.loadUrl(webView, originUrl);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back press closes the whole page rather than navigating web history; the back button
        // handles history.
        removeSelfOrFinish();
        onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the portrait or landscape arrangement of title, share button and toolbar
        // after rotation.
        adapterViewByOrientation();
    }

    @Override
    public void onKeyBoardStatusChange(boolean status) {
        super.onKeyBoardStatusChange(status);
        // A hidden toolbar stays hidden, so closing the keyboard cannot bring the bottom bar back.
        if (hideToolBar){
            return;
        }
        if (bottomBarArea != null) {
            // Bottom bar is gone while status is true and shown again when it is false.
            bottomBarArea.setVisibility(status ? GONE : VISIBLE);
        }
    }



    @Override
    public void setWebViewOrientation(AllInWebViewOrientation allInWebViewOrientation) {
        this.allInWebViewOrientation = allInWebViewOrientation;
        super.setWebViewOrientation(allInWebViewOrientation);
    }

    @Override
    public void updateToolBarStatus(final boolean status) {
        // The flag changes at once, while the view changes are posted through
        // ThreadUtil.executeUI.
        hideToolBar = !status;
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // The title bar appears only in portrait; in any other orientation it is hidden
                // even when status is true.
                if (activityOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    titleBarArea.setVisibility(status? VISIBLE : GONE);
                }else {
                    titleBarArea.setVisibility(GONE);
                }
                bottomBarArea.setVisibility(status ? VISIBLE : GONE);
            }
        });
    }

    @Override
    public void onLoadPageFinish() {
        super.onLoadPageFinish();
        // Reload is always re-enabled; back and forward follow canGoBack and canGoForward, undoing
        // the disabling done on click.
        reloadArea.setEnabled(true);
        if (webView.canGoBack()) {
            backArea.setEnabled(true);
        } else {
            backArea.setEnabled(false);
        }
        if (webView.canGoForward()) {
            forwardArea.setEnabled(true);
        } else {
            forwardArea.setEnabled(false);
        }
    }

    private void updateTitleStatus(boolean hideTitle){
        // Only hides; a false flag leaves whatever visibility the layout or other calls set.
        if (hideTitle) {
            titleBarArea.setVisibility(GONE);
        }
    }

    private void adapterViewByOrientation() {
        // With the toolbar hidden, orientation must not bring the title or bottom bar back.
        if (hideToolBar){
            return;
        }

        // Without configuration data it falls back to the portrait arrangement.
        if (mContext.getResources() == null || mContext.getResources().getConfiguration() == null) {
            if (!hideTitle) {
                titleBarArea.setVisibility(VISIBLE);
            }
            shareArea.setVisibility(GONE);
            bottomBarArea.setVisibility(VISIBLE);
        } else {
            // Landscape drops the title bar, so the share button moves into the bottom bar when
            // any share view exists.
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                titleBarArea.setVisibility(GONE);

                if (WebViewShareDialog.getShareView(shareOptions) == null || WebViewShareDialog.getShareView(shareOptions).size() <= 0) {
                    shareArea.setVisibility(GONE);

                } else {
                    shareArea.setVisibility(VISIBLE);

                }
                bottomBarArea.setVisibility(VISIBLE);
            } else {
                if (!hideTitle) {
                    titleBarArea.setVisibility(VISIBLE);
                }
                shareArea.setVisibility(GONE);
                bottomBarArea.setVisibility(VISIBLE);
            }
        }
    }

    private void computerBottomLayout(){
        // A width of 0 means the toolbar has not been measured yet, so there is nothing to space.
        if (toolbarArea.getWidth() <= 0) {
            return;
        }
        if (lastToolBarArea == toolbarArea.getWidth()) {
            return;
        }
        lastToolBarArea = toolbarArea.getWidth();
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // Spreads the space left after the buttons evenly: toolbar 400 with four buttons
                // of 40 each and share visible gives (400-160)/4 = 60; with share gone,
                // (400-120)/3 = 93 after integer division.
                int margin = (toolbarArea.getWidth() - backArea.getWidth() - forwardArea.getWidth() - reloadArea.getWidth() - (shareArea.getVisibility() == VISIBLE ? shareArea.getWidth() : 0)) / (shareArea.getVisibility() == VISIBLE ? 4 : 3);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) forwardArea.getLayoutParams();
                layoutParams.leftMargin = margin;
                // Each button is chained to the right of the previous one so the margin becomes
                // the gap between them.
                layoutParams.addRule(RelativeLayout.RIGHT_OF, backArea.getId());
                forwardArea.setLayoutParams(layoutParams);
                layoutParams = (RelativeLayout.LayoutParams) reloadArea.getLayoutParams();
                layoutParams.leftMargin = margin;
                layoutParams.addRule(RelativeLayout.RIGHT_OF, forwardArea.getId());
                reloadArea.setLayoutParams(layoutParams);
                if (shareArea.getVisibility() == VISIBLE) {
                    layoutParams = (RelativeLayout.LayoutParams) shareArea.getLayoutParams();
                    layoutParams.leftMargin = margin;
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, reloadArea.getId());
                    shareArea.setLayoutParams(layoutParams);
                }
            }
        });
    }

    @Override
    public void removeSelfOrFinish() {
        // Unlike the floating view, this closes by finishing the hosting activity.
        if (mContext instanceof Activity){
            ((Activity)mContext).finish();
        }
    }
}
