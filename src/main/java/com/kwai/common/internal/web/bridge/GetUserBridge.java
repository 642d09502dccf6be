/*
 * Sends the logged-in user's info to the page for getUserInfo. The lookup runs off the UI thread
 * through AsyncTask.execute. With a login GameToken from KwaiUserDispatcher,
 * UserInfoManager.queryUserInfo is called with its game id and token, and the reply is posted to
 * the UI thread. Without a token, a null user is sent instead. backToH5 serializes the user with
 * Gson and passes it under "result" to the URL's callback function.
 */
package com.kwai.common.internal.web.bridge;

import android.net.Uri;
import android.os.AsyncTask;

import com.kwai.common.internal.gson.Gson;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.web.BaseJSBridge;
import com.kwai.common.internal.web.BaseWebView;
import com.kwai.common.login.GameToken;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.User;
import com.kwai.common.user.UserInfoManager;
import com.kwai.common.utils.ThreadUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class GetUserBridge extends BaseJSBridge {


    public static final String COMMAND = "getUserInfo";

    private static final String TAG = "GetUserBridge";

    @Override
    public void executeIFrameJS(final BaseWebView baseWebView, final String url) {
        final Uri uri = Uri.parse(url);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                GameToken gameToken = KwaiUserDispatcher.getInstance().getLoginGameToken();
                if (gameToken != null) {
                    final User user = UserInfoManager.queryUserInfo(gameToken.getGameId(), gameToken.getGameToken());
                    ThreadUtil.executeUI(new Runnable() {
                        @Override
                        public void run() {
                            backToH5(baseWebView, uri, user);
                        }
                    });
                } else {
                    // With no login token, backToH5 runs directly on the background thread, not
                    // through ThreadUtil.executeUI as in the branch above.
                    backToH5(baseWebView, uri, null);
                }
            }
        });


    }

    private void backToH5(BaseWebView baseWebView, Uri uri, User user) {
        try {
            JSONObject resultObj = new JSONObject();
            // The user is stored as a Gson-produced string rather than a nested object, so the
            // page must parse "result" a second time.
            resultObj.put("result", new Gson().toJson(user));
            evaluateJavascript(new WeakReference<>(baseWebView.getWebView()), uri.getQueryParameter("callback"), resultObj, null);
        } catch (Exception e) {
            e.printStackTrace();
            Flog.e(TAG, e.getMessage());
        }
    }

    @Override
    public String getBridgeCommand() {
        return COMMAND;
    }

}
