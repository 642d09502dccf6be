/*
 * Keeps one map from command name to bridge and routes each iframe address a page loads to the
 * bridge that address names. The constructor fills the map with the SDK's bridges and
 * registerJSBridge adds or replaces entries. iFrameJSParser looks bridges up; onFinish shuts them
 * down and empties the map, after which no address matches. syncCookie is static and separate: it
 * copies the current account's ids from KwaiUserDispatcher into the WebView cookie store.
 */
package com.kwai.common.internal.web;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;

import com.kwai.allin.sdk.communitywrapper.bridge.CommunityBridge;
import com.kwai.allin.sdk.communitywrapper.bridge.CommunitySwitchBridge;
import com.kwai.common.internal.web.bridge.AccountDeleteBridge;
import com.kwai.common.internal.web.bridge.AccountManagerBridge;
import com.kwai.common.internal.web.bridge.EmailBindBridge;
import com.kwai.common.internal.web.bridge.GetUserBridge;
import com.kwai.common.internal.web.bridge.MultiLoginManagerBridge;
import com.kwai.common.internal.web.bridge.MultiLoginServerBridge;
import com.kwai.common.internal.web.bridge.OpenNativeWebViewBridge;
import com.kwai.common.internal.web.bridge.ReadLocalCacheBridge;
import com.kwai.common.internal.web.bridge.WriteLocalCacheBridge;
import com.kwai.common.plugins.router.KwaiUserDispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * The JS bridges of one web page, by command. A page calls a bridge by loading an iframe URL
 * whose host (or last path segment) is the command, e.g. {@code kwai://getGameNotice?callback=cb}.
 * Every page has the SDK's own bridges (account, user, multi-login, native page, local cache,
 * community); a page adds its own with registerJSBridge.
 */
public class WebViewJsBridgeProxyManager {
    /**
     * Keyed by each bridge's getBridgeCommand, so one command maps to exactly one bridge.
     */
    private final Map<String, BaseJSBridge> bridges = new HashMap<>();

    public interface TitleBarListener {
        void setRightBtnText(String text, View.OnClickListener clickListener);

        void setRightRedDotVisible(boolean show);
    }

    /**
     * Built-in bridges go in first, so a page that later registers a bridge with the same command
     * replaces the built-in one.
     */
    public WebViewJsBridgeProxyManager() {
        registerJSBridge(new AccountDeleteBridge());
        registerJSBridge(new AccountManagerBridge());
        registerJSBridge(new EmailBindBridge());
        registerJSBridge(new GetUserBridge());
        registerJSBridge(new MultiLoginManagerBridge());
        registerJSBridge(new MultiLoginServerBridge());
        registerJSBridge(new OpenNativeWebViewBridge());
        registerJSBridge(new ReadLocalCacheBridge());
        registerJSBridge(new WriteLocalCacheBridge());
        registerJSBridge(new CommunityBridge());
        registerJSBridge(new CommunitySwitchBridge());
    }

    /**
     * Sets the current account's game_id and game_token as cookies of the page's address, so the
     * page sees the account the player now uses (e.g. after the account centre); flush writes
     * them to storage at once.
     */
    public static void syncCookie(String url, boolean flush) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        String gameId = KwaiUserDispatcher.getInstance().getGameId();
        String gameToken = KwaiUserDispatcher.getInstance().getGameToken();
        // A missing id or token is written as an empty value rather than skipped, so a cookie left
        // from an earlier account for this address is overwritten instead of still being sent.
        cookieManager.setCookie(url, "game_id=" + (gameId == null ? "" : gameId));
        cookieManager.setCookie(url, "game_token=" + (gameToken == null ? "" : gameToken));
        if (flush) {
            cookieManager.flush();
        }
    }

    public void registerJSBridge(BaseJSBridge bridge) {
        // A second bridge with the same command replaces the first in the map, and the replaced
        // bridge is then no longer reached by onFinish.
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
        // Host first, as for a custom-scheme call the host is the command. When the host is
        // missing or not registered, the last path segment is tried, so an address whose path ends
        // in /b reaches bridge b.
        BaseJSBridge bridge = uri.getHost() != null ? bridges.get(uri.getHost()) : null;
        if (bridge == null && uri.getLastPathSegment() != null) {
            bridge = bridges.get(uri.getLastPathSegment());
        }
        if (bridge == null) {
            return false;
        }
        // The bridge receives the full address, query string included, not just the command;
        // pageUrl is not passed on.
        bridge.executeIFrameJS(webView, url);
        return true;
    }

    public void onDestory(String url) {
    }

    public void onFinish() {
        // Each bridge is told to finish before the map is cleared; clearing first would leave
        // nothing to notify.
        for (BaseJSBridge bridge : bridges.values()) {
            bridge.onFinish();
        }
        bridges.clear();
    }
}
