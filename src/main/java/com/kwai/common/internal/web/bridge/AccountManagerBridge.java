/*
 * Opens a native account-management view when a page sends accountManager, picking the overseas or
 * domestic router entry by GlobalData.isOverseaEnv(). The domestic path needs a game id and a game
 * token, taken from the URL or else from KwaiUserDispatcher. The overseas path only passes
 * user_type "default". In both, once the router responds, cookies for the WebView's current URL
 * are synced. The page's callback is then called with an empty JSON object, and the router's
 * response string goes to KwaiBindManager.callbackBindResult.
 */
package com.kwai.common.internal.web.bridge;

import android.net.Uri;
import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.web.BaseJSBridge;
import com.kwai.common.internal.web.BaseWebView;
import com.kwai.common.internal.web.WebViewJsBridgeProxyManager;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.opensdk.manager.KwaiBindManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AccountManagerBridge extends BaseJSBridge {

    public static final String COMMAND = "accountManager";

    @Override
    public void executeIFrameJS(BaseWebView baseWebView, String url) {
        if (GlobalData.isOverseaEnv()) {
            showOverseaAccountManager(baseWebView, url);
        } else {
            showAccountManager(baseWebView, url);
        }
    }

    private void showAccountManager(BaseWebView baseWebView, String url) {
        final Uri uri = Uri.parse(url);
        String gameId = uri.getQueryParameter("game_id");
        String gameToken = uri.getQueryParameter("game_token");
        // A value in the URL wins, and KwaiUserDispatcher is only asked when the query parameter
        // is absent or empty. If both are empty, the method returns without opening anything or
        // calling back, so the page never gets a reply.
        if (TextUtils.isEmpty(gameId)) {
            Flog.e(COMMAND, "gameId from url is empty");
            gameId = KwaiUserDispatcher.getInstance().getGameId();
            if (TextUtils.isEmpty(gameId)) {
                Flog.e(COMMAND, "gameId in userDispatcher is empty");
                return;
            }
        }
        // The token uses the same fallback as the game id, and it also aborts silently when
        // neither source has a value.
        if (TextUtils.isEmpty(gameToken)) {
            Flog.e(COMMAND, "gameToken from url is empty");
            gameToken = KwaiUserDispatcher.getInstance().getGameToken();
            if (TextUtils.isEmpty(gameToken)) {
                Flog.e(COMMAND, "gameToken in userDispatcher is empty");
                return;
            }
        }
        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_ACCOUNT_MANAGER)
                .with("game_id", gameId)
                .with("game_token", gameToken)
                .request(new KwaiRouter.RouterResponse() {
                    @Override
                    public void handleResponse(String responseData) {
                        // Cookies are synced before the page is called back, so anything the
                        // callback loads afterwards already sees them.
                        WebViewJsBridgeProxyManager.syncCookie(baseWebView.getWebView().getUrl(), true);
                        // The page only learns that the view finished. The router's response data
                        // goes to KwaiBindManager, not into the callback payload.
                        evaluateJavascript(new WeakReference<>(baseWebView.getWebView()), uri.getQueryParameter("callback"), new org.json.JSONObject(), null);
                        KwaiBindManager.callbackBindResult(responseData);
                    }
                });
    }

    /**
     * Unlike the domestic path, no game id or token is checked here. An exception while building
     * the request is only printed, and the page gets no reply.
     */
    private void showOverseaAccountManager(BaseWebView baseWebView, String url) {
        try {
            final Uri uri = Uri.parse(url);
            KwaiRouter.getInstance().get(KwaiRouterCatalog.OVERSEA_VIEW_ACCOUNT_MANAGER)
                    .with("user_type", "default")
                    .request(new KwaiRouter.RouterResponse() {
                        @Override
                        public void handleResponse(String responseData) {
                            WebViewJsBridgeProxyManager.syncCookie(baseWebView.getWebView().getUrl(), true);
                            evaluateJavascript(new WeakReference<>(baseWebView.getWebView()), uri.getQueryParameter("callback"), new org.json.JSONObject(), null);
                            KwaiBindManager.callbackBindResult(responseData);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getBridgeCommand() {
        return COMMAND;
    }
}
