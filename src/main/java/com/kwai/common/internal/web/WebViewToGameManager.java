/*
 * A static registry maps each manager's id to the manager. The id goes to the web activity as the
 * game_webview_id extra, getGameManager finds the manager again from it, and attach records the
 * page. Until attach, getCurrentWebView and getCurrentWebViewUrl return null and callJS only logs.
 * Page calls reach the game through callGameBridge and the client's bridgeMap, and close both
 * unregisters the manager and removes the page.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.ThreadUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The link between one AllInWebViewClient of the game and the game web page it opened: opens the
 * page in AllInWebViewActivity (GameStyleWebView, game_webview_id = this manager's id), learns the
 * page when it is built, and carries calls both ways. Managers are kept by id until closed.
 */
public class WebViewToGameManager {
    private static final String TAG = "WebViewToGameManager";
    /**
     * Holds managers strongly, so a manager and its client stay reachable until close removes
     * them; every access locks on this map.
     */
    private static final Map<Integer, WebViewToGameManager> MANAGERS = new HashMap<>();
    /**
     * Only changed under the MANAGERS lock; the first manager gets id 1, the next 2.
     */
    private static int sLastId;

    private final AllInWebViewClient client;
    private final int gameClientId;
    /**
     * Weak, so the manager does not keep a closed page alive; it starts empty, which makes get()
     * return null before attach.
     */
    private WeakReference<BaseWebView> currentWebView = new WeakReference<>(null);

    public WebViewToGameManager(AllInWebViewClient client) {
        this.client = client;
        synchronized (MANAGERS) {
            gameClientId = ++sLastId;
            MANAGERS.put(gameClientId, this);
        }
    }

    public int getGameClientId() {
        return gameClientId;
    }

    public static WebViewToGameManager getGameManager(int gameClientId) {
        synchronized (MANAGERS) {
            return MANAGERS.get(gameClientId);
        }
    }

    public AllInWebViewClientListener getMyListener() {
        return client.webViewListener;
    }

    /** Opens url in a game web page styled by the client's config. */
    public void openUrl(String url) {
        Activity activity = client.activity;
        if (activity == null) {
            Flog.e(TAG, "no activity to open " + url);
            return;
        }
        // A missing config falls back to a new AllInWebViewConfig, so the extras below are still
        // filled, from its defaults.
        AllInWebViewConfig config = client.config != null ? client.config : new AllInWebViewConfig();
        Intent intent = new Intent(activity, AllInWebViewActivity.class);
        intent.putExtra(AllInWebViewActivity.EXTRA_URL, url);
        intent.putExtra("game_webview_id", gameClientId);
        intent.putExtra("game_webview_CLEAR_CACHE", config.clearCache);
        intent.putExtra(GameStyleWebView.EXTRA_ORIENTATION, config.orientation.getCode());
        intent.putExtra(GameStyleWebView.EXTRA_HIDE_TOOLBAR, config.hideToolbar);
        intent.putExtra("hide_title", config.hideTitle);
        intent.putExtra("hide_progress", config.hideProgress);
        intent.putExtra(GameStyleWebView.EXTRA_SHARE_OPTIONS, config.shareOptions);
        activity.startActivity(intent);
    }

    /** The page this manager opened, once built. */
    void attach(BaseWebView webView) {
        currentWebView = new WeakReference<>(webView);
    }

    public View getCurrentWebView() {
        return currentWebView.get();
    }

    public String getCurrentWebViewUrl() {
        BaseWebView page = currentWebView.get();
        WebView webView = page != null ? page.getWebView() : null;
        return webView != null ? webView.getUrl() : null;
    }

    /** Closes the page; the manager is then forgotten. */
    public void close() {
        synchronized (MANAGERS) {
            MANAGERS.remove(gameClientId);
        }
        // The manager is removed from the map first, so getGameManager returns null for this id
        // even while the page is still closing.
        final BaseWebView page = currentWebView.get();
        if (page != null) {
            // The page is removed through ThreadUtil.executeUI rather than directly; when the page
            // is already gone, only the map entry is dropped.
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    page.removeSelfOrFinish();
                }
            });
        }
    }

    /** Calls the page's function bridge(json); the listener gets what it returned. */
    public void callJS(String bridge, JSONObject json, final AllInWebViewJSBridgeCallListener listener) {
        BaseWebView page = currentWebView.get();
        // With no page the listener is never called, so a caller waiting on it gets no answer.
        if (page == null) {
            Flog.e(TAG, "no page to call " + bridge);
            return;
        }
        // A null json is sent as an empty object rather than null.
        BaseJSBridge.evaluateJavascript(new WeakReference<>(page.getWebView()), bridge, json == null ? new JSONObject() : json,
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (listener != null) {
                            listener.onResult(value);
                        }
                    }
                });
    }

    /**
     * Hands a page's call to the game's bridge its address names (host, or last path segment);
     * false when the game registered no such bridge.
     */
    boolean callGameBridge(String url) {
        Uri uri = Uri.parse(url);
        // The host is used only when the game registered it; otherwise the last path segment is
        // the name, e.g. an unregistered host with path /a/share gives share.
        String bridge = uri.getHost() != null && client.bridgeMap.containsKey(uri.getHost()) ? uri.getHost() : uri.getLastPathSegment();
        AllInWebViewListener listener = bridge != null ? client.bridgeMap.get(bridge) : null;
        if (listener == null) {
            return false;
        }
        JSONObject params = new JSONObject();
        try {
            // Every query parameter becomes a string field, and for a repeated name only its first
            // value is kept. An opaque address makes getQueryParameterNames throw
            // UnsupportedOperationException, which is logged and leaves params with what was
            // copied so far.
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        } catch (JSONException | UnsupportedOperationException e) {
            Flog.e(TAG, "bad bridge call " + url + ": " + e);
        }
        // The call is delivered and true returned even when parameter parsing failed.
        listener.onCall(bridge, params);
        return true;
    }
}
