/*
 * Shows a web login or authorization page inside a hosted view, built from an inflated layout or
 * from views made in code, and reports the outcome to the host. attachActivity reads the bundle
 * through processParams and builds the root view; initView then creates or finds the views, resets
 * and seeds cookies, configures the web view and loads the URL. The WebViewClient watches
 * navigation: with the login request code, a URL starting with the configured redirect prefix sets
 * an OK result carrying that URL, notifies the router callback and finishes. Analytics events
 * record page show, load result and clicks, and detachedActivity tears the web view down.
 */
package com.kwai.common.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.utils.KwaiUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 快手授权页面
 */
public class KwaiH5LoginView extends FrameView {

    private static final String TAG = "KwaiH5LoginActivity";

    /**
     * A redirect match ends the page with an OK result only when the bundle's request code equals
     * this value; with any other code the redirect URL loads like a normal page.
     */
    public static final int REQUEST_CODE_LOGIN = 1000;

    /**
     * Bundle keys read by processParams; a missing or empty URL makes attachActivity finish
     * without creating any web content.
     */
    public static final String EXTRA_URL = "extra_url";

    public static final String EXTRA_REQUEST_CODE = "extra_request_code";

    /**
     * The cookie value is a single string that removeAllCookie splits on semicolons.
     */
    public static final String EXTRA_COOKIE = "extra_cookie";

    public static final String EXTRA_IS_AUTHORIZATION_H5_PAGE = "extra_is_authorization_h5_page";

    /**
     * The login type is echoed back to the host as the LOGIN_TYPE extra of the success intent,
     * defaulting to an empty string.
     */
    public static final String EXTRA_KWAI_LOGIN_TYPE = "extra_kwai_login_type";

    private WebView mWebView;

    private ProgressBar mProgressBar;

    private String mUrl;

    private String mCookie;

    private boolean mIsAuthorizationH5Page;

    private String kwaiLoginType;

    private ImageView mCloseBtn;

    /**
     * Becomes true once the user accepts the certificate warning; from then on every later SSL
     * error on this view proceeds without asking again.
     */
    private boolean mIsAllowSSL;

    //是否动态布局
    private boolean mIsDynamicBuildLayout;

    /**
     * Returned by getView; stays null until attachActivity runs.
     */
    private RelativeLayout mRootView;

    private Activity mActivity;

    /**
     * Kept from the constructor because processParams only runs later, inside attachActivity.
     */
    private Bundle mBundle;

    //H5登录页是否已经加载成功
    private boolean mHasLoadSuccess = false;

    public KwaiH5LoginView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        mBundle = bundle;
    }


    /**
     * Decodes an image from the app assets through the global context; returns null when opening
     * or decoding throws, and decodeStream can also return null for unreadable data, so callers
     * check for null.
     */
    public static Bitmap getAssetsBitmap(String imgFileName) {
        AssetManager assetManager = GlobalData.getContext().getAssets();
        InputStream is = null;
        try {
            is = assetManager.open(imgFileName);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initView() {
        // Inflated layout: views are looked up by resource name, and the setVisibility and
        // listener calls below need all three to be present.
        if (!mIsDynamicBuildLayout) {
            mWebView = mRootView.findViewById(ResourceManager.findIdByName(getActivity(), "webview"));
            mProgressBar = mRootView.findViewById(ResourceManager.findIdByName(getActivity(), "progressBar"));
            mCloseBtn = mRootView.findViewById(ResourceManager.findIdByName(getActivity(), "close_btn"));
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            // Code-built layout: a 327 by 260 dp web view centred in the root, whose generated id
            // anchors the progress bar and close button.
            mWebView = new WebView(mActivity);
            int id = View.generateViewId();
            mWebView.setId(id);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(KwaiUtil.dp2px(327), KwaiUtil.dp2px(260));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mWebView.setLayoutParams(layoutParams);
            mRootView.addView(mWebView);

            mProgressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
            mProgressBar.setProgress(0);
            RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(KwaiUtil.dp2px(327), KwaiUtil.dp2px(3));
            progressLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The progress bar is as wide as the web view and sits directly above it.
            progressLayoutParams.addRule(RelativeLayout.ABOVE, id);
            mProgressBar.setLayoutParams(progressLayoutParams);
            mRootView.addView(mProgressBar);

            mCloseBtn = new ImageView(mActivity);
            RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(KwaiUtil.dp2px(32), KwaiUtil.dp2px(32));
            closeLayoutParams.addRule(RelativeLayout.RIGHT_OF, id);
            // Placed right of the web view, then pulled back by its own 32 dp width so it overlaps
            // the web view's right edge, aligned to the root's top.
            closeLayoutParams.setMargins(-KwaiUtil.dp2px(32), 0, 0, 0);
            closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mCloseBtn.setLayoutParams(closeLayoutParams);
            mRootView.addView(mCloseBtn);
            mCloseBtn.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Bitmap assetsBitmap = getAssetsBitmap("allin_mock_close.png");
            if (assetsBitmap != null) {
                mCloseBtn.setImageBitmap(assetsBitmap);
            }
        }
        // Runs after the web view exists, since it uses its context, and before the first loadUrl
        // so the page only sees cookies passed in the bundle.
        removeAllCookie();
        initWebView();
        mWebView.loadUrl(mUrl);
        JSHookAop.loadUrl(mWebView, mUrl);

        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                logClickEvent("allin_sdk_kwai_authorization_h5_close_click");
                // Closing reports result code 1014 to the host before finishing.
                setResult(1014);
                finish();
            }
        });
    }

    @SuppressWarnings({"SetJavaScriptEnabled", "deprecation"})
    private void initWebView() {
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // No-cache mode together with clearCache makes every open fetch the page fresh.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.clearCache(true);
        // Page debugging is enabled only in the test environment and only on KitKat or later,
        // where this API exists.
        if (CommonConfigManager.isTestEnv() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                if (mRequestCode == REQUEST_CODE_LOGIN
                        && url.trim().toLowerCase().startsWith(KwaiGameConstant.getLoginRedirectUrl(getActivity()).trim().toLowerCase())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            logClickEvent("allin_sdk_kwai_authorization_h5_auth_success");
                            Intent intent = new Intent();
                            intent.putExtra("result", url);
                            intent.putExtra("LOGIN_TYPE", kwaiLoginType);
                            setResult(Activity.RESULT_OK, intent);
                            KwaiRouter.RouterOperator routerOperator = KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_H5_LOGIN);
                            if (null != routerOperator) {
                                routerOperator.callback(url);
                            }
                            finish();
                        }
                    });
                    // Returning true stops the web view from loading the redirect URL itself.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire for every page, and this flag is never reset, so one
                // finished load marks the page loaded for every later click event.
                mHasLoadSuccess = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logPageShowResultEvent();
                    }
                });
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // If showing the dialog throws, the request is cancelled so the load does not stay
                // pending.
                try {
                    showSslCheckDialog(view.getContext(), handler);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.cancel();
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mProgressBar == null) {
                    return;
                }
                // At 100 the bar hides; any other value, such as 40, sets the progress and shows
                // the bar again, so a new navigation brings it back.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setProgress(newProgress);
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // A page that closes its window by script ends this view.
                finish();
            }
        });
        // The page-show event is logged at setup, before loading, while the show-result event
        // waits for onPageFinished.
        logPageShowEvent();
    }

    /**
     * 判断域名是否域名内
     */
    private boolean isValidDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (uri != null) {
            String host = uri.getHost();
            if (!TextUtils.isEmpty(host)
                    && (host.endsWith(".kuaishou.com") || host.endsWith(".gifshow.com") || host.endsWith(".kuaishoupay.com"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 快手授权日志统计
     */
    private void logClickEvent(String eventID) {
        HashMap<String, String> params = new HashMap<>();
        // loadStatus is 1 after a page has finished loading and 2 before.
        params.put("loadStatus", mHasLoadSuccess ? "1" : "2");
        Statics.logLoginShowOrClick(eventID, params);
    }

    /**
     * 快手授权日志统计
     */
    private void logPageShowEvent() {
        Statics.logLoginShowOrClick("allin_sdk_kwai_authorization_h5_page_show", new HashMap<String, String>());
    }

    /**
     * 快手授权日志统计
     */
    private void logPageShowResultEvent() {
        Statics.logLoginShowOrClick("allin_sdk_kwai_authorization_h5_page_show_result", new HashMap<String, String>());
    }

    /**
     * 先移除所有 cookie，页面地址属于快手域名时再把传入的 cookie 写入页面地址、快手主域和页面域名
     */
    @SuppressWarnings("deprecation")
    private void removeAllCookie() {
        CookieSyncManager.createInstance(mWebView.getContext());
        CookieManager.getInstance().removeAllCookie();
        if (!TextUtils.isEmpty(mCookie) && isValidDomain(mUrl)) {
            // A value like "a=1; b=2" gives "a=1" and " b=2", with the leading space kept.
            String[] cookieStr = mCookie.split(";");
            if (cookieStr != null && cookieStr.length > 0) {
                // isValidDomain already guaranteed one of the three suffixes, so the final else
                // branch covers the third suffix.
                String domain = ".kuaishou.com";
                Uri uri = Uri.parse(mUrl);
                if (uri.getHost().endsWith(".kuaishou.com")) {
                    domain = ".kuaishou.com";
                } else if (uri.getHost().endsWith(".gifshow.com")) {
                    domain = ".gifshow.com";
                } else {
                    domain = ".kuaishoupay.com";
                }
                CookieManager.getInstance().setAcceptCookie(true);
                for (String cookie : cookieStr) {
                    // Each cookie is written three times: against the full page URL, the base
                    // domain and the exact host.
                    CookieManager.getInstance().setCookie(mUrl, cookie);
                    CookieManager.getInstance().setCookie(domain, cookie);
                    CookieManager.getInstance().setCookie(uri.getHost(), cookie);
                }
            }
        }
        // Runs on every call, including when no cookies were added, so the removal itself is
        // flushed too.
        CookieSyncManager.getInstance().sync();
    }

    private void showSslCheckDialog(Context context, final SslErrorHandler handler) {
        // Once the user has accepted, later errors proceed without a dialog.
        if (mIsAllowSSL) {
            handler.proceed();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The code-built layout uses fixed text, while the inflated layout path looks its strings
        // up by resource name; both paths record the choice in mIsAllowSSL.
        if (mIsDynamicBuildLayout) {
            builder.setTitle("安全警告");
            builder.setMessage("安全连接证书校验无效，将无法保证访问数据的安全性，可能存在风险，请选择是否继续？");
            builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                    mIsAllowSSL = true;
                    handler.proceed();
                }
            });
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                    // Declining clears the flag so the next SSL error asks again.
                    mIsAllowSSL = false;
                    handler.cancel();
                }
            });
        } else {
            builder.setTitle(ResourceManager.getString(context, "kwai_opensdk_ssl_error_tip_tile"));
            builder.setMessage(ResourceManager.getString(context, "kwai_opensdk_ssl_error_tip_content"));
            builder.setPositiveButton(ResourceManager.getString(context, "kwai_opensdk_ssl_error_positive_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                    mIsAllowSSL = true;
                    handler.proceed();
                }
            });
            builder.setNegativeButton(ResourceManager.getString(context, "kwai_opensdk_ssl_error_negative_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                    mIsAllowSSL = false;
                    handler.cancel();
                }
            });
        }
        builder.show();
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        mActivity = activity;
        // Parameters must be read first, because the URL check below depends on mUrl.
        processParams(mBundle);
        // An id of 0 means the named layout was not found, which switches to building the views in
        // code.
        int id = ResourceManager.findLayoutByName(getActivity(), "activity_kwai_login_h5");
        if (id != 0) {
            mIsDynamicBuildLayout = false;
            // Inflated without a parent, and cast, so the layout's root element must be a
            // RelativeLayout.
            mRootView = (RelativeLayout) LayoutInflater.from(mActivity).inflate(id, null);
        } else {
            mIsDynamicBuildLayout = true;
            mRootView = new RelativeLayout(mActivity);
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            frameLayoutParams.gravity = Gravity.CENTER;
            mRootView.setLayoutParams(frameLayoutParams);
        }
        // The root view already exists here, so getView returns an empty root, and initView is
        // skipped, leaving mWebView null.
        if (TextUtils.isEmpty(mUrl)) {
            finish();
            return;
        }
        initView();
    }

    @Override
    public View getView() {
        return mRootView;
    }

    @Override
    public void detachedActivity() {
        super.detachedActivity();
        // The web view is detached from its parent, cleared, pointed at a blank page and
        // destroyed; the field is nulled even when IllegalArgumentException is caught.
        if (mWebView != null) {
            try {
                ViewParent vp = mWebView.getParent();
                if (vp != null) {
                    ViewGroup p = (ViewGroup) mWebView.getParent();
                    p.removeView(mWebView);
                }
                mWebView.clearHistory();
                mWebView.clearCache(true);
                mWebView.loadUrl("about:blank");
                JSHookAop.loadUrl(mWebView, "about:blank");
                mWebView.freeMemory();
                mWebView.destroy();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            mWebView = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view history and only leaves the page when there is none.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void processParams(Bundle params) {
        mUrl = params.getString(EXTRA_URL);
        // The default 0 never equals REQUEST_CODE_LOGIN, so without this extra the redirect is not
        // intercepted.
        mRequestCode = params.getInt(EXTRA_REQUEST_CODE, 0);
        mCookie = params.getString(EXTRA_COOKIE);
        mIsAuthorizationH5Page = params.getBoolean(EXTRA_IS_AUTHORIZATION_H5_PAGE);
        kwaiLoginType = params.getString(EXTRA_KWAI_LOGIN_TYPE, "");
    }
}
