/*
 * Decides at login whether an account in its deletion cooling-off period may continue, and sends
 * tracking events for the deletion flow. checkHaveLogoffAccount lets login go on at once when
 * there is no token or no pending deletion. Otherwise it reports a status event and opens
 * LogoffAccountAlertView through the router, passing the token, the ids, the platform and the
 * remaining time. The view's JSON reply leads either to onNext or to onLoginFail, which signs the
 * user out, reports a login failure and, for V2 callbacks, calls onCancel. Each Static method
 * sends one named report tagged with the deletion trace id.
 */
package com.kwai.opensdk.kwaigame.client.login.logoff;

import android.text.TextUtils;

import com.kwai.common.AllInServer;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.login.GameToken;
import com.kwai.common.pay.TraceIdManager;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.kwaigame.client.login.GameLogoffRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注销账号管理器
 */

public class LogoffAccountManager {

    private static final String TAG = "LogoffAccountManager";

    /**
     * callback may be null, and each path checks it before use; results reach it on the UI thread.
     */
    public static void checkHaveLogoffAccount(final GameToken gameToken, final String channel, final LoginLogoffAccountCallback callback) {
        Log.d(TAG, "enter checkHaveLogoffAccount, channel:" + channel);
        if (gameToken == null) {
            onNext(callback);
            return;
        }

        if (!gameToken.isSubmitDelete()) {
            onNext(callback);
            return;
        }

        // Both the report and the opening of the view are posted to the UI thread.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                Map<String,String> map = new HashMap<>();
                map.put("traceId",TraceIdManager.getInstance().getLogoffAccountTraceId());
                SDKReport.report("allin_sdk_login_cooling-off_getstatus_result",map);
                showHaveLogoffAccountView(gameToken,channel,callback);
            }
        });
    }


    private static void showHaveLogoffAccountView(final GameToken gameToken,String channel, final LoginLogoffAccountCallback callback) {
        // A null or empty channel falls back to the saved login platform, using the given literal
        // when nothing is saved.
        if (TextUtils.isEmpty(channel)) {
            channel = PreferenceUtil.getLoginPlatform(GlobalData.getContext(),
                    "kwai");
        }
        Log.d(TAG, "logoff account login platform:" + channel);

        // Passed to the view as a string; the view treats it as milliseconds when choosing days,
        // hours or the imminent wording.
        long lastTime = gameToken.getDeleteLastTime();

        Log.d(TAG,"logoff account 剩余时间:" + lastTime);

        // The view reads these keys in processIntent; any key left out arrives there as null,
        // except the remaining time, which becomes "0".
        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_LOGOFF_ACCOUNT)
                .with(LogoffAccountAlertView.EXTRA_GAME_APP_ID, MultiGame.getInstance().getCurrentParasiticAppId())
                .with(LogoffAccountAlertView.EXTRA_GAME_TOKEN, gameToken.getGameToken())
                .with(LogoffAccountAlertView.EXTRA_GAME_ID, gameToken.getGameId())
                .with(LogoffAccountAlertView.EXTRA_LAST_DAY,""+lastTime)
                .with(LogoffAccountAlertView.EXTRA_PLATFORM,channel)
                .request(new KwaiRouter.RouterResponse() {
                    @Override
                    public void handleResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt yields 0 when the code is missing or not a number, and 0
                            // equals RES_CANCEL, so such replies count as a cancel.
                            int resCode = jsonObject.optInt(LogoffAccountAlertView.RES_KEY);
                            // getString throws when the message is missing; the catch below then
                            // logs the error, and no callback runs.
                            String resMsg = jsonObject.getString(LogoffAccountAlertView.RES_MESSAGE);
                            if (callback != null) {
                                // For example, code 1 resumes login through onNext, and code -1
                                // fails login with the server's message. Code 0 fails with 2014,
                                // and any other value such as 5 fails with -1.
                                if (resCode == LogoffAccountAlertView.RES_CANCEL) {
                                    // 取消
                                    onLoginFail(2014,"user cancel logoff account",callback);
                                } else if (resCode == LogoffAccountAlertView.RES_QUIT_FAIL) {
                                    // 放弃注销失败
                                    onLoginFail(resCode,resMsg, callback);
                                } else if (resCode == LogoffAccountAlertView.RES_QUIT_SUCCESS) {
                                    onNext(callback);
                                } else {
                                    onLoginFail(-1, "logoff account unknown error", callback);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Flog.e(TAG, e.getMessage());
                        }
                    }
                });
    }

    /**
     * Posts onNext to the UI thread; with a null callback nothing happens.
     */
    private static void onNext(final LoginLogoffAccountCallback callback) {
        if (callback != null) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    callback.onNext();
                }
            });
        }
    }

    /**
     * Signs the user out and clears login state, then reports the failure to the login result
     * listener. Only a callback of the V2 type hears of it directly, through onCancel; a plain
     * callback gets nothing from here.
     */
    private static void onLoginFail(final int code, final String message, final LoginLogoffAccountCallback callback) {
        // 退出登录并清除数据
        new GameLogoffRequest().execute(null);
        KwaiAPIFactory.onLogoff();
        // 登录失败回调
        AllInServer.getInstance().onLoginFail(code,message);
        if (callback instanceof LoginLogoffAccountV2Callback) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    ((LoginLogoffAccountV2Callback)callback).onCancel();
                }
            });
        }
    }

    /**
     * 注销账号埋点
     */
    public static void StaticLogoffClick(){
        Map<String,String> map = new HashMap<>();
        map.put("traceId", TraceIdManager.getInstance().generateLogoffAccountTraceId());
        SDKReport.report("allin_sdk_account_logout",map);
    }

    /**
     * Sent by LogoffAccountStepManager for a show event on page 0; the click variant below is sent
     * for a page 0 click.
     */
    public static void StaticLogoffConditionPageShow(){
        Map<String,String> map = new HashMap<>();
        map.put("traceId",TraceIdManager.getInstance().getLogoffAccountTraceId());
        SDKReport.report("allin_sdk_account_logout_condition_show",map);
    }

    public static void StaticLogoffConditionPageClick(){
        Map<String,String> map = new HashMap<>();
        map.put("traceId",TraceIdManager.getInstance().getLogoffAccountTraceId());
        SDKReport.report("allin_sdk_account_logout_condition_click",map);
    }

    /**
     * Used for page 1 show events, and the method after it for page 1 clicks.
     */
    public static void StaticLogoffAgreementPageShow(){
        Map<String,String> map = new HashMap<>();
        map.put("traceId",TraceIdManager.getInstance().getLogoffAccountTraceId());
        SDKReport.report("allin_sdk_account_logout_agreement_show",map);
    }

    public static void StaticLogoffAgreementPageClick(){

        Map<String,String> map = new HashMap<>();
        map.put("traceId",TraceIdManager.getInstance().getLogoffAccountTraceId());
        SDKReport.report("allin_sdk_account_logout_agreement_click",map);

    }


    /**
     * Used for page 2 show events.
     */
    public static void StaticLogoffPageShow(){
        Map<String,String> map = new HashMap<>();
        map.put("traceId",TraceIdManager.getInstance().getLogoffAccountTraceId());
        SDKReport.report("allin_sdk_account_logout_authentication_show",map);
    }

    /**
     * result is the step's code, sent as a decimal string; LogoffAccountStepManager treats only 1
     * as passing.
     */
    public static void StaticLogoffPageClick(int result){
        Map<String,String> map = new HashMap<>();
        map.put("traceId",TraceIdManager.getInstance().getLogoffAccountTraceId());
        map.put("result",""+result);
        SDKReport.report("allin_sdk_account_logout_authentication_click",map);
    }

    /**
     * Used for a show event on page 3, the final page.
     */
    public static void StaticLogoffSuccessShow(){
        Map<String,String> map = new HashMap<>();
        map.put("traceId",TraceIdManager.getInstance().getLogoffAccountTraceId());
        SDKReport.report("allin_sdk_account_logout_success_show",map);
    }

    /**
     * Called from LogoffAccountAlertView each time it attaches.
     */
    public static void StaticLogoffCoolTimeShow(){
        Map<String,String> map = new HashMap<>();
        map.put("traceId",TraceIdManager.getInstance().getLogoffAccountTraceId());
        SDKReport.report("allin_sdk_account_logout_cooling-off_period_popup",map);
    }

    /**
     * Called when the user taps quit in the dialog, before the cancel-deletion request runs.
     */
    public static void StaticLogoffQuit(){
        Map<String,String> map = new HashMap<>();
        map.put("traceId",TraceIdManager.getInstance().getLogoffAccountTraceId());
        SDKReport.report("allin_sdk_account_logout_cooling-off_period_giveup_logout",map);
    }

    /**
     * Called for both the close button and the cancel button of the dialog.
     */
    public static void StaticLogoffCancel(){
        Map<String,String> map = new HashMap<>();
        map.put("traceId",TraceIdManager.getInstance().getLogoffAccountTraceId());
        SDKReport.report("allin_sdk_account_logout_cooling-off_cancel",map);
    }


}
