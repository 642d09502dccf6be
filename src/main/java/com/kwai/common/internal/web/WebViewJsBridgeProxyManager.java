package com.kwai.common.internal.web;

import android.net.Uri;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * The JS bridges of one web page, by command. A page calls a bridge by loading an iframe URL
 * whose host (or last path segment) is the command, e.g. {@code kwai://getGameNotice?callback=cb}.
 */
public class WebViewJsBridgeProxyManager {
    private final Map<String, BaseJSBridge> bridges = new HashMap<>();

    public interface TitleBarListener {
        void setRightBtnText(String text, View.OnClickListener clickListener);

        void setRightRedDotVisible(boolean show);
    }

    public void registerJSBridge(BaseJSBridge bridge) {
        bridges.put(bridge.getBridgeCommand(), bridge);
    }

    /**
     * Runs the bridge the iframe URL names, passing it the whole URL; false when no bridge has
     * that command. pageUrl is the page that loaded it.
     */
    public boolean iFrameJSParser(BaseWebView webView, String pageUrl, String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        BaseJSBridge bridge = uri.getHost() != null ? bridges.get(uri.getHost()) : null;
        if (bridge == null && uri.getLastPathSegment() != null) {
            bridge = bridges.get(uri.getLastPathSegment());
        }
        if (bridge == null) {
            return false;
        }
        bridge.executeIFrameJS(webView, url);
        return true;
    }

    public void onDestory(String url) {
    }

    public void onFinish() {
        for (BaseJSBridge bridge : bridges.values()) {
            bridge.onFinish();
        }
        bridges.clear();
    }
}
