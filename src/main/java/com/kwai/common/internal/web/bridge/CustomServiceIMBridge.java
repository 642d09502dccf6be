/*
 * Builds the customer service chat address from the configured IM URL, adding the session id, the
 * passport's user id, sid and service token, and then the caller's raw extra query. It then asks
 * KwaiRouter to open that address in the web activity with the title shown.
 */
package com.kwai.common.internal.web.bridge;

import android.net.Uri;
import android.text.TextUtils;

import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.PassportInfo;

/**
 * Opens the customer service chat (the configured IM page) in the web activity for a session,
 * identifying the user by the passport stored in KwaiUserDispatcher.
 */
public class CustomServiceIMBridge {
    private static final String TAG = "CustomServiceIMBridge";

    /**
     * @param extra query string added to the page's address as it is, when not empty
     */
    public void showChatPage(String sessionId, String title, String extra) {
        String imUrl = ConfigTask.getCustomServiceIMUrl();
        // Without a configured URL nothing opens and the caller is not told.
        if (TextUtils.isEmpty(imUrl)) {
            Flog.e(TAG, "no customer service IM url");
            return;
        }
        Uri.Builder builder = Uri.parse(imUrl).buildUpon();
        if (!TextUtils.isEmpty(sessionId)) {
            builder.appendQueryParameter("sessionId", sessionId);
        }
        PassportInfo passportInfo = KwaiUserDispatcher.getInstance().getPassportInfo();
        if (passportInfo != null) {
            // A null passport, or an empty field, leaves that parameter out entirely.
            appendIfSet(builder, "userId", passportInfo.getUserId());
            appendIfSet(builder, "sid", passportInfo.getSid());
            appendIfSet(builder, "serviceToken", passportInfo.getServiceToken());
        }
        if (!TextUtils.isEmpty(extra)) {
            // extra goes in already encoded and is not escaped again: with an existing query
            // sessionId=1 and extra a=b the query becomes sessionId=1&a=b, and with no query it is
            // just a=b.
            builder.encodedQuery(TextUtils.isEmpty(builder.build().getEncodedQuery())
                    ? extra : builder.build().getEncodedQuery() + "&" + extra);
        }
        // A null title is passed as empty text.
        KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
                .with("extra_url", builder.build().toString())
                .with("extra_title", title == null ? "" : title)
                .with("extra_need_show_title", true)
                .request();
    }

    private static void appendIfSet(Uri.Builder builder, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(key, value);
        }
    }
}
