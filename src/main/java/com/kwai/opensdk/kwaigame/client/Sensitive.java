/*
 * Sends a player's text and a list of word-list types to the server's sensitive-word check, either
 * blocking or through a subscriber. Both paths build the same request in request. Both also turn a
 * failure into a result with code -1 and the failure's message, so callers get a SensitiveResult
 * instead of null.
 */
package com.kwai.opensdk.kwaigame.client;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.kwaigame.client.listener.SensitiveListener;
import com.kwai.opensdk.kwaigame.client.model.SensitiveResult;
import com.kwai.opensdk.kwaigame.client.request.SensitiveRequest;

import org.json.JSONArray;

import java.util.List;

/**
 * The sensitive-word check of a player's text (names, chat) by the game's server, against the word
 * lists of the given types.
 */
public class Sensitive {
    private static final String TAG = "Sensitive";
    /** Code of the result when the server cannot be reached or answers unreadably. */
    private static final int CODE_NETWORK_ERROR = -1;

    /** Checks on the calling thread, which must not be the main one. */
    public static SensitiveResult isSensitiveWordSync(String msg, List<String> typeList) {
        SensitiveResult result = request(msg, typeList).requestSync();
        // A null from requestSync becomes a -1 result with the message "request failed".
        return result != null ? result : networkError("request failed");
    }

    /** Checks in the background; the listener hears the result on the main thread. */
    public static void isSensitiveWord(String msg, List<String> typeList, final SensitiveListener listener) {
        request(msg, typeList).subscribe(new KwaiHttp.KwaiHttpSubscriber<SensitiveResult>() {
            @Override
            public void onResponse(SensitiveResult result) {
                listener.OnResult(result);
            }

            @Override
            public void onFailure(Exception e) {
                // String.valueOf turns a null exception message into the text "null" rather than
                // passing null on.
                listener.OnResult(networkError(String.valueOf(e.getMessage())));
            }
        });
    }

    /**
     * The types travel as one JSON array string; for example, a list of nickname and chat becomes
     * ["nickname","chat"]. The app id comes from DataUtil.
     */
    private static KwaiHttp.KwaiHttpDescriber<SensitiveResult> request(String msg, List<String> typeList) {
        Flog.d(TAG, "check types " + typeList);
        return KwaiHttp.ins().create(SensitiveRequest.class)
                .check(DataUtil.getAppId(), msg, new JSONArray(typeList).toString());
    }

    private static SensitiveResult networkError(String msg) {
        Flog.e(TAG, "check failed: " + msg);
        SensitiveResult result = new SensitiveResult();
        result.code = CODE_NETWORK_ERROR;
        result.msg = msg;
        return result;
    }
}
