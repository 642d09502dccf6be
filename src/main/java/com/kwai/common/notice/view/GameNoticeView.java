/*
 * Shows a notice page in a web view inside an SDK frame, and closes it on a tap on the container
 * view or when the page asks to close. attachActivity inflates the layout and records the
 * orientation. processParams then reads the URL and type from the bundle and either finishes at
 * once or runs initView, which sizes the web view, installs URL interception and loads the page.
 * Next a GameNoticeBridge built from the type is registered, and finish tears down the web view
 * and tells both bridge proxies which URL is going away.
 */
package com.kwai.common.notice.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.web.AllInDefaultWebView;
import com.kwai.common.internal.web.WebViewJsBridgeProxyManager;
import com.kwai.common.notice.bridge.GameNoticeBridge;
import com.kwai.common.utils.ViewUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

public class GameNoticeView extends FrameView {

    private static final String TAG = "GameNoticeView";
    /**
     * Bundle keys read by processParams: the page URL as a string and the notice type as an int.
     */
    public static final String GAME_NOTICE_URL = "game_notice_url";
    public static final String GAME_NOTICE_TYPE = "game_notice_type";
    private final String root_layout = "allin_game_notice_dialog";
    private View mView;
    /**
     * Captured once in attachActivity; initView sizes by it, and onNewIntent does not refresh it.
     */
    private int mOrientation;

    private Bundle mParams;
    private AllInDefaultWebView mNoticeWebView;
    private String mNoticeUrl;
    /**
     * -1 means no type; processParams finishes the view when the bundle yields -1.
     */
    private int mType = -1;

    protected WebViewJsBridgeProxyManager webViewJsBridgeProxyManager;

    /**
     * Keeps the bundle so attachActivity can process it once the activity and layout exist.
     */
    public GameNoticeView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        this.mParams = bundle;
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        mView = LayoutInflater.from(activity)
                .inflate(ResourceManager.findLayoutByName(activity, root_layout), null);
        mOrientation = activity.getResources().getConfiguration().orientation;
        // Must follow the inflate and orientation steps, because initView looks up views in mView
        // and sizes by mOrientation.
        processParams(mParams);
        webViewJsBridgeProxyManager = new WebViewJsBridgeProxyManager();
        GameNoticeBridge noticeBridge = new GameNoticeBridge(mType);
        webViewJsBridgeProxyManager.registerJSBridge(noticeBridge);
        // The page's calls reach the bridges of its web view.
        if (mNoticeWebView != null) {
            mNoticeWebView.registerJSBridge(noticeBridge);
        }
        // Sent on every attach, including when processParams has already called finish.
        SDKReport.report("allin_sdk_notice_notice_show", null);
    }

    private void initView() {
        ResourceManager.findViewByName(getActivity(), mView, "game_notice_container").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                // Close type 1 marks a tap on the container; the page's close URL reports type 2.
                reportClose(1);
                finish();
            }
        });
        mNoticeWebView = (AllInDefaultWebView) ResourceManager.findViewByName(getActivity(), mView, "game_notice_webview");
        mNoticeWebView.setShowProgress(false);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mNoticeWebView.getLayoutParams();
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape fills the screen height minus 32dp and keeps a 1.77 ratio: at 1080px high
            // with 32dp at 96px, height is 984 and width (int)(984 * 1.77) = 1741.
            int height = ViewUtil.getScreenHeight(getActivity()) - ViewUtil.dip2px(getActivity(), 32.0F);
            int width = (int) (height * 1.77);
            params.width = width;
            params.height = height;
        } else {
            // Portrait fills the width minus 48dp with a 1.44 ratio: at 1080px wide with 48dp at
            // 144px, width is 936 and height (int)(936 * 1.44) = 1347.
            int width = ViewUtil.getScreenWidth(getActivity()) - ViewUtil.dip2px(getActivity(), 48.0F);
            params.width = width;
            params.height = (int) (width * 1.44);
        }
        mNoticeWebView.setLayoutParams(params);
        mNoticeWebView.setOverrideUrlCallback(new AllInDefaultWebView.OverrideUrlCallback() {
            @Override
            public boolean loadUrl(String url) {
                Flog.d(TAG, "loadUrl:" + url);
                // Close-prefix URLs always return true. The view closes when close is present and
                // is anything but "false" or "0"; a missing close leaves it open.
                if (url.startsWith(KwaiGameConstant.getClosetH5Url())) {
                    Uri uri = Uri.parse(url);
                    boolean close = uri.getBooleanQueryParameter("close", false);
                    if (close) {
                        reportClose(2);
                        finish();
                    }
                    return true;
                } else if (url.startsWith(KwaiGameConstant.getReportActionUrl())) {
                    Uri uri = Uri.parse(url);
                    String noticeID = uri.getQueryParameter("noticeId");
                    Flog.d(TAG, "noticeId:" + noticeID);
                    if (!TextUtils.isEmpty(noticeID)) {
                        Map<String, String> map = new HashMap<>();
                        map.put("noticeID", noticeID);
                        SDKReport.report("allin_sdk_notice_topic_click", map);
                    }
                    return true;
                }
                // Every other URL returns false.
                return false;
            }
        });
        mNoticeWebView.loadUrl(mNoticeUrl);
    }

    private void reportClose(int type) {
        Map<String, String> ext = new HashMap<>();
        ext.put("close_type", type + "");
        SDKReport.report("allin_sdk_notice_close_click", ext);
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void onNewIntent(Bundle bundle) {
        super.onNewIntent(bundle);
        // Re-runs processParams with the new bundle: it either loads the new URL into the existing
        // layout or finishes. mParams still holds the first bundle.
        processParams(bundle);
    }

    @Override
    public void processParams(Bundle bundle) {
        this.mNoticeUrl = bundle.getString(GAME_NOTICE_URL);
        // Bundle.getInt returns 0 for a missing key, so only an explicit -1 fails the type check.
        this.mType = bundle.getInt(GAME_NOTICE_TYPE);
        if (TextUtils.isEmpty(mNoticeUrl) || this.mType == -1) {
            this.finish();
            return;
        }
        initView();
    }


    @Override
    public void finish() {
        // Skipped when initView never set the web view, and on a second call after the reference
        // is cleared.
        if (mNoticeWebView != null) {
            try {
                mNoticeWebView.onDestroy();
            } catch (IllegalArgumentException e) {
                Flog.e(TAG, e.getMessage());
            }
            mNoticeWebView = null;
            // Both the global proxy and this view's manager receive mNoticeUrl, so it must still
            // hold the loaded URL at this point.
            if (CommonConfigManager.getJSBridgeProxy() != null) {
                CommonConfigManager.getJSBridgeProxy().onDestory(mNoticeUrl);
            }
            webViewJsBridgeProxyManager.onDestory(mNoticeUrl);
        }
        super.finish();
        // may still be unset when finish() is reached from processParams during attachActivity
        if (webViewJsBridgeProxyManager != null) {
            webViewJsBridgeProxyManager.onFinish();
        }
    }
}
