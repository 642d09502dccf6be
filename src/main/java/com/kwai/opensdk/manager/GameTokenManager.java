/*
 * Builds form requests for the game account server and turns its JSON into GameLoginResponse or
 * simpler results. Every network call goes through post, which drops null fields, runs the OkHttp
 * call synchronously and returns the parsed JSON or null. The login-style calls pass that JSON to
 * toResponse, which sets the code and message and builds a GameToken only when result is 1;
 * callers then stamp the token with its login type or refresh flag. The only shared state is the
 * last tourist account with credentials, set by createAnonymous and cleared by
 * takeLastTouristAccount.
 */
package com.kwai.opensdk.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.CertificationInfo;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.login.KwaiTouristsUserInfo;
import com.kwai.common.login.logoff.LogoffAccountResponse;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.login.model.BlackTagLoginToken;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.CommonConstant;
import com.kwai.opensdk.phonelogin.pwfree.base.PWAuthInfo;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The game server's account calls: login by an authorization code or service token, refresh
 * token, anonymous (tourist) accounts, the cancel of an account deletion, and the messages of its
 * error codes. Each call is a blocking HTTP request: call it off the main thread. A null answer
 * means the server could not be reached.
 */
public class GameTokenManager {
    private static final String TAG = "GameTokenManager";
    /**
     * Namespace under which refresh tokens and the login platform are stored in preferences.
     */
    private static final String CHANNEL = "kwai";

    /** The last anonymous account the server created with a user name and password to show. */
    private static GameLoginResponse sLastTouristAccount;

    /**
     * Only static methods; no instances are made.
     */
    private GameTokenManager() {
    }

    /** The server's message, or one that tells the code when the server sent none. */
    public static String getErrorMsg(int errorCode, String errorMsg) {
        // A non-empty server message always wins over the built-in ones.
        if (!TextUtils.isEmpty(errorMsg)) {
            return errorMsg;
        }
        switch (errorCode) {
            case CommonConstant.CODE_HTTP_ERROR_NO_NETWORK:
                return "网络异常，请检查网络后重试";
            case 100201002:
                return "账号已在其他设备登录";
            case CommonConstant.USER_BANNED:
                return "账号已被禁止登录";
            case 100230006:
                return "登录已过期，请重新登录";
            // Unknown codes get a generic text that carries the code, e.g. 42 gives "登录失败(42)".
            default:
                return "登录失败(" + errorCode + ")";
        }
    }

    /**
     * Logs in with the authorization code of the maker's account ("ks"), or with the black-tag
     * passport's service token ("passport").
     */
    public static GameLoginResponse loginByKwai(Activity activity, String channel, String appId, String token) {
        // LinkedHashMap keeps the fields in insertion order in the form body.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", channel);
        params.put("app_id", appId);
        if ("passport".equals(channel)) {
            BlackTagLoginToken blackTagToken = KwaiUserDispatcher.getInstance().getBlackTagToken();
            // A cached black-tag service token takes precedence; the token argument is used only
            // when none is cached.
            params.put("service_token", blackTagToken != null ? blackTagToken.getServiceToken() : token);
        } else {
            params.put("code", token);
        }
        params.put("device_id", DataUtil.getDeviceId());
        // channel also becomes the response's channel. tourist and standAlone are false because
        // these are account logins.
        GameLoginResponse response = toResponse(post(KwaiGameConstant.getLoginUrl(), params), channel, false, false);
        if (response != null && response.getGameToken() != null) {
            response.getGameToken().setLoginType(channel);
            // Only a successful login records the platform, so a failed one leaves the saved
            // platform unchanged.
            PreferenceUtil.saveLoginPlatform(KwaiAPIFactory.getContext(), channel, CHANNEL);
        }
        return response;
    }

    /** Logs in with a third-party platform's sign-in; the bundle's values go to the server as they are. */
    public static GameLoginResponse loginByThird(String platform, String appId, android.os.Bundle bundle) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", platform);
        params.put("app_id", appId);
        params.put("device_id", DataUtil.getDeviceId());
        // Every non-null bundle value is sent as its string form under its own key. A key such as
        // type, app_id or device_id in the bundle therefore overwrites the field set above.
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    params.put(key, String.valueOf(value));
                }
            }
        }
        GameLoginResponse response = toResponse(post(KwaiGameConstant.getLoginUrl(), params), platform, false, false);
        if (response != null && response.getGameToken() != null) {
            // Unlike loginByKwai, this does not save the platform to preferences.
            response.getGameToken().setLoginType(platform);
        }
        return response;
    }

    /** The refreshed token, null when the refresh failed for any reason. */
    public static GameToken refreshToken(Context context, String appId, String gameId, String refreshToken,
                                         boolean tourist, boolean standAlone) {
        GameLoginResponse response = refreshTokenV2(context, appId, gameId, refreshToken, tourist, standAlone);
        // Collapses both a failed answer and an unreachable server to null; callers that need the
        // reason use refreshTokenV2.
        return response != null && response.isSuccess() ? response.getGameToken() : null;
    }

    /** The refresh's answer with its error code; null when the server could not be reached. */
    public static GameLoginResponse refreshTokenV2(Context context, String appId, String gameId, String refreshToken,
                                                   boolean tourist, boolean standAlone) {
        // An empty token is answered locally with code 100230006 and its message, and no request
        // is made. So this method returns null only when the server is unreachable.
        if (TextUtils.isEmpty(refreshToken)) {
            GameLoginResponse response = new GameLoginResponse();
            response.setErrorCode(100230006);
            response.setErrorMsg(getErrorMsg(100230006, null));
            return response;
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("app_id", appId);
        params.put("game_id", gameId);
        params.put("refresh_token", refreshToken);
        params.put("device_id", DataUtil.getDeviceId());
        // The channel is null here; tourist and standAlone only supply defaults for the token
        // built from the answer.
        GameLoginResponse response = toResponse(post(KwaiHttpHost.USER.getUrl() + "/refresh_token", params), null, tourist, standAlone);
        if (response != null && response.getGameToken() != null) {
            response.getGameToken().setLoginByRefreshToken(true);
            if (TextUtils.isEmpty(response.getGameToken().getRefreshToken())) {
                // When the server omits refresh_token, the old one is kept so the token can be
                // refreshed again.
                response.getGameToken().setRefreshToken(refreshToken);
            }
        }
        return response;
    }

    /** A new anonymous account on this device ("visitor"), or a stand-alone one. */
    public static GameLoginResponse createAnonymous(Context context, String appId, boolean standAlone) {
        Map<String, String> params = new LinkedHashMap<>();
        // stand_alone or visitor decides the kind of account; create_account follows the remote
        // config flag.
        params.put("type", standAlone ? "stand_alone" : "visitor");
        params.put("app_id", appId);
        params.put("device_id", DataUtil.getDeviceId());
        params.put("create_account", String.valueOf(ConfigTask.isCreateAccountForVisitor()));
        JSONObject json = post(KwaiGameConstant.getLoginUrl(), params);
        // The channel is always visitor, even for a stand-alone account.
        GameLoginResponse response = toResponse(json, "visitor", true, standAlone);
        if (response != null && response.getGameToken() != null) {
            response.getGameToken().setLoginType("visitor");
            // json cannot be null here, because toResponse returned a response. Credentials are
            // stored only when both user and password are non-empty.
            if (!TextUtils.isEmpty(json.optString("user")) && !TextUtils.isEmpty(json.optString("password"))) {
                response.getGameToken().setTouristsUserInfo(new KwaiTouristsUserInfo(json.optString("user"), json.optString("password")));
                // Kept for takeLastTouristAccount so the credentials can be shown once; a later
                // anonymous account with credentials replaces it.
                sLastTouristAccount = response;
            }
        }
        return response;
    }

    /** The tourist account whose user name and password are being shown, taken once. */
    public static synchronized GameLoginResponse takeLastTouristAccount() {
        // Reading and clearing under the class lock means a second call returns null until another
        // such account is created.
        GameLoginResponse response = sLastTouristAccount;
        sLastTouristAccount = null;
        return response;
    }

    /** Keeps the refresh token the next login of that game id uses. */
    public static void saveRefreshToken(String loginType, String gameId, String refreshToken) {
        Flog.d(TAG, "saveRefreshToken " + loginType + " " + gameId);
        // loginType is only logged; the token is stored per game id.
        PreferenceUtil.saveRefreshToken(KwaiAPIFactory.getContext(), gameId, refreshToken, CHANNEL);
    }

    /** Withdraws the account's deletion during its cooling-off; the answer is never null. */
    public static LogoffAccountResponse cancelLogoffAccount(Activity activity, String appId, String platform,
                                                             String gameId, String gameToken) {
        Map<String, String> params = new LinkedHashMap<>();
        // An empty app id falls back to the SDK-wide one.
        params.put("app_id", TextUtils.isEmpty(appId) ? KwaiAPIFactory.getAppId() : appId);
        params.put("platform", platform);
        params.put("game_id", gameId);
        params.put("game_token", gameToken);
        JSONObject json = post(KwaiHttpHost.USER.getUrl() + "/account/cancel_delete", params);
        if (json == null) {
            // An unreachable server becomes code -1 with the no-network message, so the answer is
            // never null.
            return new LogoffAccountResponse(-1, getErrorMsg(CommonConstant.CODE_HTTP_ERROR_NO_NETWORK, null));
        }
        // result and error_msg default to 0 and the empty string when they are absent.
        return new LogoffAccountResponse(json.optInt("result"), json.optString("error_msg", ""));
    }

    /** The login answer (JSON text) of the account picked among a phone's accounts; null on failure. */
    public static String getTokenByTargetId(Activity activity, String countryCode, String phone,
                                            String multiUserToken, String targetUserId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sid", ConfigTask.getPassportSID());
        params.put("mobile", phone);
        params.put("multiUserToken", multiUserToken);
        params.put("targetUserId", targetUserId);
        params.put("mobileCountryCode", countryCode);
        // The whole JSON answer is returned as text whatever its result code, so the caller must
        // inspect it.
        JSONObject json = post(KwaiHttpHost.BLACK_TAG.getUrl() + "/pass/kuaishou/login/multiUserToken", params);
        return json != null ? json.toString() : null;
    }

    /** The passport's login answer (JSON text) for a carrier's one-click token; null on failure. */
    public static String phoneQuickLogin(Activity activity, PWAuthInfo authInfo, String passportAppId, PWFreeType type) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sid", ConfigTask.getPassportSID());
        params.put("appId", passportAppId);
        // A null type or null auth info sends an empty field instead of failing.
        params.put("operator", type != null ? String.valueOf(type.getValue()) : "");
        params.put("token", authInfo != null ? authInfo.getToken() : "");
        JSONObject json = post(KwaiHttpHost.BLACK_TAG.getUrl() + "/pass/kuaishou/login/quickLogin", params);
        return json != null ? json.toString() : null;
    }

    private static GameLoginResponse toResponse(JSONObject json, String channel, boolean tourist, boolean standAlone) {
        if (json == null) {
            // null stays null, so callers can tell an unreachable server from a server error.
            return null;
        }
        GameLoginResponse response = new GameLoginResponse();
        response.setChannel(channel);
        int result = json.optInt("result");
        response.setErrorCode(result);
        response.setErrorMsg(json.optString("error_msg", ""));
        // Any result other than 1 yields a response with a code and message but no GameToken.
        if (result != 1) {
            return response;
        }
        // anonymous defaults to the tourist argument when the server omits it; standAlone is taken
        // as given.
        GameToken token = new GameToken(json.optString("game_id"), json.optString("game_token"),
                json.optString("token_sign"), json.optBoolean("anonymous", tourist), standAlone,
                json.optBoolean("tourist_with_account"), json.optBoolean("new_user"));
        // A missing refresh_token or user_name stays null rather than becoming empty.
        token.setRefreshToken(json.optString("refresh_token", null));
        token.setUserName(json.optString("user_name", null));
        token.setUid(json.optInt("uid"));
        token.setSubmitDelete(json.optBoolean("submit_delete"));
        token.setDeleteLastTime(json.optLong("delete_last_time"));
        JSONObject addiction = json.optJSONObject("addiction");
        if (addiction != null) {
            AddictionInfo info = new AddictionInfo();
            info.setStatus(addiction.optInt("status"));
            info.setRemindStatus(addiction.optInt("remind_status"));
            info.setMessage(addiction.optString("message"));
            info.setInterval(addiction.optLong("interval"));
            info.setCanClose(addiction.optBoolean("can_close"));
            // The addiction info takes its anonymous flag from the token's tourist flag.
            info.setAnonymous(token.isTourist());
            token.setAddictionInfo(info);
        }
        // The addiction and certification blocks are optional; each is attached only when present.
        JSONObject certification = json.optJSONObject("certification");
        if (certification != null) {
            CertificationInfo info = new CertificationInfo();
            info.setCanClose(certification.optBoolean("can_close"));
            info.setMessage(certification.optString("message"));
            info.setCertificate(certification.optBoolean("certificate"));
            info.setRemind(certification.optBoolean("remind"));
            token.setCertificationInfo(info);
        }
        response.setGameToken(token);
        return response;
    }

    /** POSTs the form; the answer's JSON, null when the server cannot be reached or answers no JSON. */
    private static JSONObject post(String url, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are left out of the form instead of being sent as empty fields.
            if (entry.getValue() != null) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        Request request = OkHttpManager.getDefaultRequestBuild().url(url).post(form.build()).build();
        // execute blocks the calling thread; try-with-resources closes the response.
        try (Response response = OkHttpManager.getOkHttpClient(null).newCall(request).execute()) {
            String body = response.body() != null ? response.body().string() : "";
            // An empty or non-JSON body throws here and ends up as null, the same as a network
            // failure. An HTTP error status with a JSON body is still parsed.
            return new JSONObject(body);
        } catch (Exception e) {
            Flog.e(TAG, url + " failed: " + e.getMessage());
            return null;
        }
    }
}
