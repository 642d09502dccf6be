/*
 * Performs two blocking user lookups. The profile is fetched through the declarative
 * UserInfoRequest, and the passport data through a hand-built OkHttp GET whose body is parsed with
 * org.json. Both catch every Exception and fall back to a freshly built empty object, never null.
 * Callers must therefore inspect the result, for example with User.isSuccess, to detect failure.
 */
package com.kwai.common.user;

import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.user.request.UserInfoRequest;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.MultiGame;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class UserInfoManager {


    private static final String TAG ="UserInfoManager";

    public static User queryUserInfo(String uid, String game_token) {
        try {
            // The request is scoped to MultiGame's current parasitic app id, not the DataUtil app
            // id that requestPassportInfo sends.
            User user = KwaiHttp.ins().create(UserInfoRequest.class).requestUserInfo(MultiGame.getInstance().getCurrentParasiticAppId(), uid, game_token).requestSync();
            if(user == null){
                return new User();
            }
            return user;
        }catch (Exception ignored){
            Flog.e("UserInfoManager",ignored.getMessage());
        }
        return new User();
    }

    public static PassportInfo requestPassportInfo(String gameUid, String gameId, String gameToken){
        // The query is built by plain concatenation; for example, gameUid 42 yields
        // "...?app_id=<app id>&game_uid=42".
        String url = KwaiGameConstant.getPassportInfoUrl()+"?" +"app_id=" + DataUtil.getAppId() + "&" + "game_uid=" + gameUid;
        Request.Builder builder = OkHttpManager.getDefaultRequestBuild().get().url(url);
        try {
            Map<String, String> mHeaders = new HashMap<>();
            // The token and game id travel as headers through a client built for this header map,
            // not in the query.
            mHeaders.put("game_token",gameToken);
            mHeaders.put("game_id",gameId);
            OkHttpClient mClient = OkHttpManager.getOkHttpClient(mHeaders);
            Call call = mClient.newCall(builder.build());
            Response response = call.execute();
            // A failed status, a missing body or an empty body falls through to the empty
            // PassportInfo below. Keys missing from the JSON become "" through optString.
            if(response != null && response.isSuccessful()){
                ResponseBody responseBody = response.body();
                if(responseBody !=null){
                    String result = responseBody.string();
                    if(!TextUtils.isEmpty(result)) {
                        JSONObject jo = new JSONObject(result);
                        PassportInfo passportInfo = new PassportInfo();
                        passportInfo.setServiceToken(jo.optString("service_token"));
                        passportInfo.setSid(jo.optString("sid"));
                        passportInfo.setUserId(jo.optString("uid"));
                        passportInfo.setSsecurity(jo.optString("ssecurity"));
                        return passportInfo;

                    }
                }

            }
        }catch (Exception ignored){
            Flog.e(TAG, Log.getStackTraceString(ignored));
        }
        return new PassportInfo();
    }
}
