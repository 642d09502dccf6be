/*
 * Exchanges open ids for game ids with one HTTP GET made off the calling thread. transformGameIds
 * logs a dynamic check, then on a ThreadUtil worker builds the request from the open URL, sends
 * the game token and game id as headers, and copies the response "id_map" object into a map. The
 * callback runs on that worker after the request finishes. It gets an empty map when the response
 * fails, is empty, or has result other than 1, and only the entries collected before any
 * exception.
 */
package com.kwai.opensdk.allin;

import android.text.TextUtils;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.mock.dynamiccheck.MockDynamicCheckConstant;
import com.kwai.common.mock.dynamiccheck.MockDynamicIntercept;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 通过openid单个或者批量换取gameID
 */
public class KwaiSocialAPI {

    /**
     * 批量换取gameID
     * @param gameIds
     * @param callBack
     */
    public static void transformGameIds(final String gameIds,final CallBack callBack) {
        // Runs on the caller's thread before the work is handed off, so the check is logged even
        // if the request later fails.
        MockDynamicIntercept.getInstance().dynamicCheckLog(MockDynamicCheckConstant.FEATURE_PAIR_TRANSFORMGAMEIDS);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Created outside the try so the callback still gets a map, possibly empty, after
                // an exception.
                Map<String,String> resultMap = new HashMap<>();
                try {
                    //在寄生游戏中时使用当前寄生游戏的参数
                    String gameId = AllInSDKClient.getGameId();
                    String gameToken = AllInSDKClient.getGameToken();
                    String appId = DataUtil.getAppId();
                    if (MultiGame.getInstance().isInParasiticGame()) {
                        gameId = MultiGame.getInstance().getCurrentParasiticGameId();
                        gameToken = MultiGame.getInstance().getCurrentParasiticGameToken();
                        appId = MultiGame.getInstance().getCurrentParasiticAppId();
                    }
                    // appId and gameIds are concatenated into the query string exactly as given,
                    // with no encoding added here.
                    Request.Builder builder = OkHttpManager.getDefaultRequestBuild().get().url(KwaiGameConstant.getOpenUrl() + "?" + "app_id=" + appId + "&game_ids=" + gameIds);
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("game_token", gameToken);
                    headers.put("game_id", gameId);
                    // The game token and game id go in as headers through OkHttpManager when the
                    // client is built, not on the request builder.
                    OkHttpClient okHttpClient = OkHttpManager.getOkHttpClient(headers);
                    Call call = okHttpClient.newCall(builder.build());
                    // execute() blocks until the server answers, which is why the whole request
                    // lives inside the worker Runnable.
                    Response response = call.execute();
                    if (response != null && response.isSuccessful()) {
                        // The body can only be read once, so it is kept in a local string before
                        // parsing.
                        String string = response.body().string();
                        if (!TextUtils.isEmpty(string)) {
                            JSONObject jsonObject = new JSONObject(string);
                            int result = jsonObject.optInt("result");
                            // Only result 1 counts as success. Any other value, or a missing field
                            // read as 0, leaves the map empty.
                            if (1 == result) {
                                JSONObject mapJson = jsonObject.optJSONObject("id_map");
                                if (null != mapJson){
                                    // Each key is an open id and its value the game id, so
                                    // {"id_map":{"o1":"g1"}} yields a map with o1 mapped to g1.
                                    Iterator<String> keys = mapJson.keys();
                                    while (keys.hasNext()) {
                                        String openId = keys.next();
                                        String id = mapJson.optString(openId);
                                        resultMap.put(openId,id);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // The exception is logged and swallowed, so the caller only sees a smaller or
                    // empty map, never an error.
                    Flog.d("KwaiSocialAPI","请求异常:\n" + e);
                    e.printStackTrace();
                }
                // With a null callBack the request still runs, but its result is dropped.
                if (null != callBack) {
                    callBack.onResult(resultMap);
                }
            }
        });
    }

    /**
     * onResult is called on the worker thread, so an implementation must switch to the UI thread
     * itself before touching views.
     */
    public interface CallBack{
        void onResult(Map<String,String> resultMap);
    }
}
