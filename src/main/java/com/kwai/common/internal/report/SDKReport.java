/*
 * Builds SDK telemetry events and sends them through several channels. Most events pass through
 * report(eventId, map, param), which flattens the map into a Bundle of strings, fills an empty
 * traceId and hands a real-time task LogData to Report.report. Crashes take two steps:
 * onBuglyCallBack stores a JSON snapshot in shared preferences under BUGLY_CRASH_CALLBACK, and a
 * later reportLashCrash sends it as ALLIN_SDK_CRASH_INFO and blanks the stored value.
 * reportPayBehavior posts JSON straight to a pay-report URL with OkHttp, and reportUrlCost writes
 * a row through MonitorHelper instead of the report pipeline.
 */
package com.kwai.common.internal.report;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.common.AppForegroundStatusManager;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.gson.Gson;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.log.model.LogData;
import com.kwai.common.internal.monitor.MonitorHelper;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.internal.report.model.Report;
import com.kwai.common.pay.TraceIdManager;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NoneUtil;
import com.kwai.opensdk.MultiGame;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKReport {
    public static final String ALLIN_SDK_LAUNCH = "allin_sdk_launch";
    public static final String ALLIN_SDK_INIT = "allin_sdk_init";
    public static final String ALLIN_SDK_CDN_DOWNLOAD = "allin_sdk_cdn_download";
    public static final String ALLIN_SDK_NET_REQUEST_ERROR = "allin_sdk_net_request_error";
    public static final String ALLIN_ANTI_ADDICTION = "allin_sdk_antiaddict";
    public static final String ALLIN_SDK_VOIP_ENTER = "allin_sdk_voip_enter";
    public static final String ALLIN_SDK_VOIP_EXIT = "allin_sdk_voip_exit";
    public static final String ALLIN_SDK_VOIP_ENTER_CALL = "allin_sdk_voip_enter_call";
    public static final String ALLIN_REALNAME_REGISTER = "allin_sdk_realname";
    public static final String ALLIN_SDK_FILE_UPLOAD = "allin_sdk_file_upload";
    public static final String ALLIN_SDK_GAME_DETAIL = "allin_sdk_game_detail";

    public static final String ALLIN_SDK_PAY_START = "allin_sdk_pay_start";
    public static final String ALLIN_SDK_PREPARE_PAY_RESULT = "allin_sdk_prepare_pay_result";
    public static final String ALLIN_SDK_PAY_FAIL = "allin_sdk_pay_fail";
    public static final String ALLIN_SDK_PAY = "allin_sdk_pay";
    public static final String ALLIN_SDK_PAY_OPEN_THIRD_PAGE_SHOW = "allin_sdk_pay_open_third_page_show";
    public static final String ALLIN_SDK_THIRDPAY_RESULT = "allin_sdk_thirdpay_result";

    public static final String ALLIN_SDK_NETWORK_INFO = "allin_sdk_network_info";
    public static final String ALLIN_SDK_CRASH_INFO = "allin_sdk_crash_info";
    public static final String ALLIN_SDK_UPLOAD_DEVICEID = "allin_sdk_deviceid";

    public static final String ALLIN_SDK_LOGIN = "allin_sdk_login";
    public static final String ALLIN_SDK_LOGOUT = "allin_sdk_logout";
    public static final String ALLIN_SDK_LOGOUT_CALL = "allin_sdk_logout_call";
    public static final String ALLIN_SDK_CLICK_LOGIN = "allin_sdk_click_login";
    public static final String ALLIN_SDK_SWITCHACCOUNT = "allin_sdk_switchaccount";
    public static final String ALLIN_SDK_CUSTOM_EXCEPTION_INFO = "allin_sdk_custom_exception_info";
    public static final String ALLIN_SDK_BIND = "allin_sdk_bind";
    public static final String ALLIN_SDK_LINK = "allin_sdk_link";

    public static final String ALLIN_SDK_LOGOFF_ACCOUNT = "allin_sdk_logoff_account";
    public static final String ALLIN_SDK_GAME_CALL_PAY_FUNC = "game_call_allin_pay_func";
    public static final String ALLIN_SDK_NET_PING_RESULT = "allin_sdk_net_ping_result";
    public static final String ALLIN_SDK_SECURITY = "allin_sdk_security";
    public static final String BUGLY_CRASH_CALLBACK = "BUGLY_CRASH_CALLBACK";

    /**
     * Passes a null detail, so the built LogData never gets a detail set.
     */
    public static void report(String eventId, Map<String, ?> params) {
        Flog.d("SDKReport", "report: action: " + eventId);
        report(eventId, params, null);
    }

    /**
     * Uses the custom builder rather than the task builder, so none of the action, session or
     * traceId handling in report applies.
     */
    public static void reportCustom(String errMsg, String extMsg) {
        com.kwai.common.internal.log.model.LogData logData = LogData.createCustomBuilder(errMsg, extMsg).build();
        Report.report(logData);
    }

    /**
     * Logs the exception through Flog with code 404 first, then sends the same data as an
     * ALLIN_SDK_CUSTOM_EXCEPTION_INFO event.
     */
    public static void reportCustomException(String action, String msg, Map<String, String> map) {
        Flog.logException(404, action, msg, "", map);
        reportCustomExceptionInfo(action, msg, map);

    }

    /**
     * Sends nothing itself; it only saves the snapshot. Each call overwrites the stored value, so
     * only the latest crash remains for reportLashCrash to pick up.
     */
    public static void onBuglyCallBack(String crashtype,String errorType, String errorMessage, String errorStack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("crash_type", crashtype);
            // Defaults to foreground when the status manager throws, so the field is always set.
            boolean appForground = true;
            try {
                appForground = AppForegroundStatusManager.getInstance().isAppForground();
            } catch (Exception e) {
            }
            jsonObject.put("error_type", errorType);
            jsonObject.put("error_message", errorMessage);
            jsonObject.put("error_stack", errorStack);
            jsonObject.put("is_foreground", appForground ? 1 : 0);
            // Stored as a string so reportLashCrash can read it back unchanged with optString.
            jsonObject.put("error_timestamp", System.currentTimeMillis() + "");
            // A null scenes value is stored as an empty string instead of being left out.
            jsonObject.put("scenes", CommonConfig.getInstance().getKanasAgent().getScenes() != null ? CommonConfig.getInstance().getKanasAgent().getScenes() : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Flog.d("crash", jsonObject.toString());
        DataUtil.saveSPValue(BUGLY_CRASH_CALLBACK, jsonObject.toString());
    }

    /**
     * Every value is a string. customParams is serialized to JSON under error_stack, and that key
     * is omitted when customParams is null.
     */
    private static void reportCustomExceptionInfo(String errorType, String errorMessage, Map<String, String> customParams) {
        Map<String, String> params = new HashMap<>();
        params.put("crash_type", "CRASHTYPE_CUSTOM");
        params.put("error_type", errorType);
        params.put("error_message", errorMessage);
        params.put("error_timestamp", System.currentTimeMillis() + "");
        if (customParams != null) {
            params.put("error_stack", new Gson().toJson(customParams));
        }
        boolean appForground = true;
        try {
            appForground = AppForegroundStatusManager.getInstance().isAppForground();
        } catch (Exception e) {

        }
        // Turns the flag into "1" or "0" to fit the String-valued map.
        params.put("is_foreground", appForground ? 1 + "" : 0 + "");
        report(ALLIN_SDK_CUSTOM_EXCEPTION_INFO, params);
    }


    /**
     * Runs only when the stored snapshot passes NoneUtil.isValidString. After sending, it
     * overwrites the stored value with an empty string.
     */
    public static void reportLashCrash() {
        String crashJsonStr = DataUtil.getSPValue(BUGLY_CRASH_CALLBACK);
        if (NoneUtil.isValidString(crashJsonStr)) {
            Map<String, String> params = new HashMap<>();
            try {
                JSONObject jsonObject = new JSONObject(crashJsonStr);
                params.put("error_type", jsonObject.optString("error_type"));
                // A missing or non-numeric value becomes 0 and is then sent as a string, for
                // example 1 becomes "1".
                params.put("is_foreground", jsonObject.optInt("is_foreground", 0) + "");
                params.put("scenes", jsonObject.optString("scenes"));
                params.put("crash_type", jsonObject.optString("crash_type"));
                params.put("error_message", jsonObject.optString("error_message"));
                params.put("error_stack", jsonObject.optString("error_stack"));
                params.put("error_timestamp", jsonObject.optString("error_timestamp"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            report(ALLIN_SDK_CRASH_INFO, params);
            DataUtil.saveSPValue(BUGLY_CRASH_CALLBACK, "");
        }
    }

    /**
     * Returns silently unless identifier collection is enabled and an IMEI is available. The
     * request is fire-and-forget.
     */
    public static void reportPayBehavior(int amount, String currency) {
        if (!CommonConfigManager.needIdentifierCollection()) return;
        if (TextUtils.isEmpty(DataUtil.getIMEI())) {
            return;
        }
        Flog.v("SDKReport", "reportPayBehavior");
        JSONObject params = new JSONObject();
        try {
            KwaiUserDispatcher userDispatcher = KwaiUserDispatcher.getInstance();
            String gameId = userDispatcher.getGameId();
            // When a parasitic game is running, its id replaces the dispatcher's game id in the
            // payload.
            if (MultiGame.getInstance().isInParasiticGame()) {
                gameId = MultiGame.getInstance().getCurrentParasiticGameId();
            }
            params.put("purchase_amount", amount);
            // Concatenation turns a null currency into the text "null" instead of failing.
            params.put("purchase_currency", currency + "");
            params.put("game_id", gameId);
            params.put("imei", DataUtil.getIMEI());
        } catch (JSONException e) {
            Flog.d("pay_report", "params error");
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toString());
        // The app id is appended as a query parameter without encoding and always comes from the
        // current parasitic app, even when gameId came from the dispatcher.
        Request.Builder requestBuilder = OkHttpManager.getDefaultRequestBuild().post(body).url(KwaiGameConstant.getPayReport() + "?app_id=" + MultiGame.getInstance().getCurrentParasiticAppId());
        Call call = OkHttpManager.getOkHttpClient(null).newCall(requestBuilder.build());
        // enqueue runs on OkHttp's threads, and both outcomes are only logged, so the caller never
        // learns the result.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Flog.d("pay_report", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read only on success; otherwise the response's own toString is
                // logged.
                Flog.d("pay_report", response.isSuccessful() ? response.body().string() : response.toString());
            }
        });
    }

    /**
     * Records nothing when encoding fails. Cost is always 0, and call_id and clientTimestamp come
     * from two separate clock reads.
     */
    public static void reportUrlCost(String url, int errorCode) {
        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("call_id", System.currentTimeMillis());
        values.put("clientTimestamp", System.currentTimeMillis());
        values.put("cmd", url);
        values.put("errorCode", errorCode);
        values.put("cost", 0);
        MonitorHelper.insert(values);
    }

    /**
     * Each key and value goes through String.valueOf, so a null value is stored as "null". Only a
     * value that is already empty triggers the traceId fill: {"traceId": ""} gets the current
     * trace id, but {"traceId": null} keeps "null".
     */
    public static void report(String eventId, Map<String, ?> map, String param) {
        com.kwai.common.internal.log.model.LogData.TaskBuilder builder = LogData.createTaskBuilder();
        Bundle bundle = new Bundle();
        if (map != null && map.size() > 0) {
            String key;
            String value;
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                key = String.valueOf(entry.getKey());
                value = String.valueOf(entry.getValue());
                if ("traceId".equals(key) && TextUtils.isEmpty(value)) {
                    value = TraceIdManager.getInstance().getTraceId();
                }
                bundle.putString(key, value);
            }
        }
        // The session id is "sessionId" followed by the current millis, so it differs between
        // calls made in different milliseconds. The status, operationType and type numbers are
        // fixed for every event sent here.
        builder.action(eventId).params(bundle).realTime(true)
                .sessionId("sessionId" + System.currentTimeMillis())
                .status(7)
                .operationType(1)
                .type(1);
        // A detail is attached only when param passes the validity check, so report(eventId,
        // params) sends none.
        if (NoneUtil.isValidString(param)) builder.detail(param);
        com.kwai.common.internal.log.model.LogData logData = builder.build();
        Report.report(logData);
    }
}
