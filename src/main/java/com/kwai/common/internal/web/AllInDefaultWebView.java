/*
 * Supplies the default page for BaseWebView: a white title bar with a back button and centred
 * title, a WebView and a thin progress bar. These views are either built in code or looked up by
 * name from the "allin_default_webview" layout. processIntent reads the title, title visibility,
 * load method and POST body from the intent bundle; initView applies the first two, and loadUrl
 * uses the last two to GET or POST originUrl. URL overrides, page-finished events and title
 * changes go to optional callbacks set by the host, and titleBarListener lets the JS bridge drive
 * a right-hand text button and red dot.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.common.utils.KwaiUtil;
import com.kwai.common.utils.ResUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

public class AllInDefaultWebView extends BaseWebView {
  /**
   * Intent extra keys read by processIntent; when the bundle lacks EXTRA_NEED_SHOW_TITLE the title
   * bar is shown.
   */
  public static final String EXTRA_NEED_SHOW_TITLE = "web_extra_need_show_title";
  public static final String EXTRA_LOAD_URL_METHOD = "extra_load_url_method";
  public static final String EXTRA_POST_PARAM = "extra_post_param";
  public static final String EXTRA_TITLE = "extra_title";

  /**
   * Values for EXTRA_LOAD_URL_METHOD; a missing extra reads as 0, so GET is the default, and any
   * other value makes loadUrl load nothing.
   */
  public static final int METHOD_LOAD_URL = 0;
  public static final int METHOD_POST_URL = 1;

  private WebView webView;
  private ImageView backIv;
  private ProgressBar progressBar;
  private TextView titleTv;
  private RelativeLayout titleBar;
  private Context mContext;
  private OverrideUrlCallback mOverrideUrlCallback;
  private PageLoadFinishHandler pageLoadFinishHandler;
  private TitleBarHandler mTitleBarHandler;
  private TextView rightTv;
  private ImageView redDotIv;

  /**
   * Read in initView, so processIntent must fill them before the views are set up; if the bundle
   * was null, needShowTitle stays false and the title bar is hidden.
   */
  private boolean needShowTitle;
  private String title;
  private int method = METHOD_LOAD_URL;
  private String postExtraParam = "";

  /**
   * When false, showProgressBar ignores progress updates, but hideProgressBar still hides the bar.
   */
  private boolean mShowProgress = true;

  /**
   * Handed to the JS bridge through getTitleBarListener; it touches rightTv and redDotIv, which
   * both layout paths assign.
   */
  private WebViewJsBridgeProxyManager.TitleBarListener titleBarListener =
      new WebViewJsBridgeProxyManager.TitleBarListener() {
        @Override
        public void setRightBtnText(String text, View.OnClickListener clickListener) {
          // Empty or null text hides the button, drops its click handler and also hides the red
          // dot, so clearing the button clears the dot with it.
          if (TextUtils.isEmpty(text)) {
            rightTv.setVisibility(View.GONE);
            rightTv.setOnClickListener(null);
            redDotIv.setVisibility(View.GONE);
          } else {
            rightTv.setVisibility(View.VISIBLE);
            rightTv.setText(text);
            rightTv.setOnClickListener(clickListener);
          }
        }

        @Override
        public void setRightRedDotVisible(boolean show) {

          if (show){
            redDotIv.setVisibility(View.VISIBLE);
          }else {
            redDotIv.setVisibility(View.GONE);
          }
        }
      };

  public AllInDefaultWebView(Context context) {
    super(context);
  }

  public AllInDefaultWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AllInDefaultWebView(Activity activity, AttributeSet attrs, Intent data) {
    super(activity, attrs, data);
  }

  public AllInDefaultWebView(
      Activity activity, AttributeSet attrs, int defStyleAttr, Intent data) {
    super(activity, attrs, defStyleAttr, data);
  }

  public AllInDefaultWebView(Activity activity, Intent data) {
    super(activity, data);
  }

  @Override
  protected String getLayoutName() {
    return "allin_default_webview";
  }

  @Override
  protected void initView(Context context) {
    mContext = context;
    if (isDynamicBuildLayout()) {
      // Children can only be added to a ViewGroup root; otherwise this returns before any view
      // field is set, leaving them all null.
      if (!(getRootContainerView() instanceof ViewGroup)) {
        return;
      }
      // Vertical orientation stacks the title bar above the WebView rather than side by side.
      if (getRootContainerView() instanceof LinearLayout) {
        ((LinearLayout) getRootContainerView()).setOrientation(LinearLayout.VERTICAL);
      }
      ViewGroup container = (ViewGroup) getRootContainerView();
      container.setBackgroundColor(Color.BLUE);
      // Title bar is full width and 49dp tall, converted to pixels by KwaiUtil.dp2px.
      LinearLayout.LayoutParams titleBarParam =
          new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, KwaiUtil.dp2px(49.0f));
      titleBar = new RelativeLayout(mContext);
      titleBar.setBackgroundColor(Color.WHITE);
      titleBar.setLayoutParams(titleBarParam);
      backIv = new ImageButton(mContext);
      RelativeLayout.LayoutParams backIvParam =
          new RelativeLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
      backIvParam.addRule(RelativeLayout.CENTER_VERTICAL);
      backIvParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      backIv.setLayoutParams(backIvParam);
      titleBar.addView(backIv);
      titleTv = new TextView(mContext);
      titleTv.setTextColor(Color.BLACK);
      titleTv.setTextSize(17.0f);
      RelativeLayout.LayoutParams titleTvParam =
          new RelativeLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      titleTvParam.addRule(RelativeLayout.CENTER_IN_PARENT);
      titleTv.setLayoutParams(titleTvParam);
      titleBar.addView(titleTv);
      container.addView(titleBar);
      webView = new WebView(mContext);
      // The generated id gives the progress bar's ABOVE rule a view to refer to.
      int webViewId = View.generateViewId();
      webView.setId(webViewId);
      LinearLayout.LayoutParams webViewParam =
          new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      webView.setLayoutParams(webViewParam);
      container.addView(webView);
      // Horizontal style draws a determinate bar that setProgress fills, starting empty.
      progressBar =
          new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
      progressBar.setProgress(0);
      RelativeLayout.LayoutParams progressBarParam =
          new RelativeLayout.LayoutParams(KwaiUtil.dp2px(327.0f), KwaiUtil.dp2px(3.0f));
      progressBarParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
      progressBarParam.addRule(
          RelativeLayout.ABOVE, webViewId);
      progressBar.setLayoutParams(progressBarParam);
      container.addView(progressBar);
      // Created so titleBarListener has views to update in this layout mode.
      rightTv = new TextView(mContext);
      redDotIv = new ImageView(mContext);
    } else {
      // Ids are resolved by name at run time through ResUtil, so the layout must define every one
      // of these names.
      webView =
          (WebView) findViewById(ResUtil.getId(context, "allin_default_webview"));
      backIv = (ImageView) findViewById(ResUtil.getId(context, "back_iv"));
      titleTv = (TextView) findViewById(ResUtil.getId(context, "title_tv"));
      titleBar = (RelativeLayout) findViewById(ResUtil.getId(context, "title_bar"));
      progressBar = (ProgressBar) findViewById(ResUtil.getId(context, "progressBar"));
      rightTv = (TextView) findViewById(ResUtil.getId(context, "right_tv"));
      redDotIv = (ImageView) findViewById(ResUtil.getId(context, "red_dot_iv"));
      // In this path the bar starts visible before any progress arrives.
      progressBar.setVisibility(VISIBLE);
    }

    // An empty or missing title leaves whatever text the view already has.
    if (!TextUtils.isEmpty(title)) {
      titleTv.setText(title);
    }
    if (needShowTitle) {
      titleBar.setVisibility(VISIBLE);
    } else {
      titleBar.setVisibility(GONE);
    }
    backIv.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            onBackPressed();
          }
        });
  }

  private static final String TAG = "AllInDefaultWebView";

  @Override
  public void loadUrl() {
    if (method == METHOD_LOAD_URL) {
      webView.loadUrl(originUrl);
      JSHookAop.loadUrl(webView, originUrl);
    } else if (this.method == METHOD_POST_URL) {
      // If postExtraParam is null (bundle without EXTRA_POST_PARAM), getBytes throws, the error is
      // logged and nothing is posted.
      try {
        byte[] bytes = this.postExtraParam.getBytes("utf-8");
        this.webView.postUrl(this.originUrl, bytes);
        JSHookAop.postUrl(this.webView, this.originUrl, bytes);
      } catch (Exception e) {
        Log.e(TAG, e.toString());
      }
    }
  }

  @Override
  protected void processIntent(Bundle bundle) {
    if (bundle != null) {
      this.title = bundle.getString(EXTRA_TITLE);
      this.needShowTitle = bundle.getBoolean(EXTRA_NEED_SHOW_TITLE, true);
      this.method = bundle.getInt(EXTRA_LOAD_URL_METHOD);
      this.postExtraParam = bundle.getString(EXTRA_POST_PARAM);
    }
  }

  /**
   * Hides the whole title bar, back button included; does nothing before titleBar has been
   * assigned.
   */
  public void setHideBack(){
    if (titleBar != null){
      titleBar.setVisibility(GONE);
    }
  }

  @Override
  protected void hideProgressBar() {
    progressBar.setVisibility(GONE);
  }

  @Override
  protected void showProgressBar(int progress) {
    if (mShowProgress) {
      progressBar.setProgress(progress);
      progressBar.setVisibility(VISIBLE);
    }
  }

  @Override
  public void removeSelfOrFinish() {
    Context context = mContext;
    if (context instanceof Activity && !isMock) {
      ((Activity) context).finish();
    }
  }

  @Override
  public boolean canCleanCookie() {
    return true;
  }

  @Override
  public void onPageLoadFinished(String url) {
    PageLoadFinishHandler webViewHooker = this.pageLoadFinishHandler;
    if (webViewHooker != null) {
      webViewHooker.handlePageFinished(url);
    }
  }

  public interface OverrideUrlCallback {
    boolean loadUrl(String str);
  }

  public void setOverrideUrlCallback(OverrideUrlCallback overrideUrlCallback) {
    mOverrideUrlCallback = overrideUrlCallback;
  }

  public void setPageLoadFinishHandler(PageLoadFinishHandler handler) {
    pageLoadFinishHandler = handler;
  }

  public void setShowProgress(boolean showProgress) {
    this.mShowProgress = showProgress;
  }

  @Override
  public void setTitle(String title) {
    if (titleTv != null && titleBar != null) {
      if (!TextUtils.isEmpty(title)) {
        titleTv.setVisibility(VISIBLE);
        titleTv.setText(title);
      } else {
        titleTv.setVisibility(GONE);
      }
    }
    if (mTitleBarHandler != null) {
      mTitleBarHandler.handleSetTitleText(title);
    }
  }

  public void setTitleBarHandler(TitleBarHandler handler) {
    mTitleBarHandler = handler;
  }

  @Override
  public boolean shouldOverrideUrl(String url) {
    return mOverrideUrlCallback != null && mOverrideUrlCallback.loadUrl(url);
  }

  public interface PageLoadFinishHandler {

    void handlePageFinished(String url);
  }

  public interface TitleBarHandler {
    void handleSetTitleText(String str);
  }

  @Override
  public WebView getWebView() {
    return webView;
  }

  @Override
  public WebViewJsBridgeProxyManager.TitleBarListener getTitleBarListener() {
    return titleBarListener;
  }

  /**
   * Set only by the three-argument Activity constructor; when true, removeSelfOrFinish leaves the
   * Activity running.
   */
  private boolean isMock = false;

  public AllInDefaultWebView(Activity activity, Intent data, boolean isMock) {
    super(activity, data);
    this.isMock = isMock;
  }

}
