/*
 * Offers static entry points for the feedback and customer-service features. Feedback calls go
 * through isFeedBackEnable, which applies the overseas and mock checks, reads the server switch
 * and reports call and result events that share a millisecond traceId. registerFeedBack then
 * resolves the game user id and fetches passport info on a worker thread before the feedback
 * screen opens. Customer-service pages go through an ICustomerServiceListener set by
 * setCustomerServiceClient; without it they log and return false, unless mock mode shows a
 * placeholder dialog. The web feedback and IM chat pages request passport info on a worker thread
 * and then navigate on the activity's UI thread.
 */
package com.kwai.opensdk.kwaigame.client.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.web.bridge.CustomServiceIMBridge;
import com.kwai.common.mock.dynamiccheck.MockDynamicCheckConstant;
import com.kwai.common.mock.dynamiccheck.MockDynamicIntercept;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.PassportInfo;
import com.kwai.common.user.UserInfoManager;
import com.kwai.common.utils.KwaiUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.kwaigame.client.listener.ICustomerServiceListener;
import com.kwai.opensdk.kwaigame.client.listener.IServiceMessageCountListener;
import com.kwai.opensdk.kwaigame.internal.task.UserFeedBackStatusTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AllInFeedBackClient {

    private static final String TAG = "AllInFeedBackClient";

    public static final String EXTRA_GAME_USER_ID = "GAME_USER_ID";
    /**
     * Set by register; it keeps its old value when resolution fails, and 0 means no user id has
     * been resolved yet.
     */
    private static long sGameUserId;

    /**
     * Copy-on-write lets callers iterate the live list returned by getAllInFeedBackListener while
     * listeners are being added; setAllInFeedBackListener skips duplicates.
     */
    private static CopyOnWriteArrayList<AllInFeedBackListener> sAllInFeedBackListener = new CopyOnWriteArrayList<>();

    /**
     * Null until setCustomerServiceClient is called; every customer-service call checks it first.
     */
    private static ICustomerServiceListener customerServiceClient;

    public static List<AllInFeedBackListener> getAllInFeedBackListener() {
        return sAllInFeedBackListener;
    }

    public static long getGameUserId() {
        return sGameUserId;
    }

    /**
     * Order matters: overseas builds return false and mock mode returns true, both before any
     * event is reported. Otherwise the same params map is reused, so the result event carries the
     * call's traceId plus "1", or "0" and an error message.
     */
    public static boolean isFeedBackEnable() {
        // 海外版本不支持反馈
        if(GlobalData.isOverseaEnv()) {
            Flog.d(TAG,"海外版本不支持反馈");
            return false;
        }

        if (AllInSDKClient.isMock){
            return true;
        }

        String traceId = System.currentTimeMillis() + "";

        Map<String, String> params = new HashMap<>();
        params.put("traceId", traceId);
        SDKReport.report("allin_sdk_feedBack_isEnable_call", params);

        boolean feedBackEnble =  CommonConfigManager.isFeedBackEnable();

        Flog.v(TAG," isFeedBackEnable server config:" + feedBackEnble + " gameUserId" + sGameUserId);

        if (feedBackEnble){
            params.put("result", "1");
        }else {
            params.put("result", "0");
            params.put("errorMsg", "开关未打开");
        }
        SDKReport.report("allin_sdk_feedBack_isEnable_result", params);
        return feedBackEnble;
    }

    /**
     * A missing or empty map is ignored. An empty or "0" id falls back to the dispatcher's uid:
     * {"GAME_USER_ID":"0"} with uid 42 stores 42, and a uid of 0 logs "invalid uid" and stops. A
     * non-numeric id throws NumberFormatException, which is caught and logged.
     */
    @Deprecated
    public static void register(Map<String, String> params) {
        if (params != null && params.size() > 0) {
            try {
                String gameUserId = params.get(EXTRA_GAME_USER_ID);
                sGameUserId = Long.parseLong(TextUtils.isEmpty(gameUserId) || "0".equals(gameUserId) ? String.valueOf(KwaiUserDispatcher.getInstance().getUserInfo().getUid()) : gameUserId);
                if (sGameUserId == 0) {
                    Flog.e(TAG, "invalid uid");
                    return;
                }
                KwaiUserDispatcher.getInstance().setGameUserId(String.valueOf(sGameUserId));
                // Passport info is requested only when ConfigTask enables feedback; otherwise an
                // empty PassportInfo replaces the stored one. In both cases the status task is
                // notified of login afterwards.
                ThreadUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        PassportInfo passportInfo = new PassportInfo();
                        if (ConfigTask.isFeedBackEnable()) {
                            passportInfo = UserInfoManager.requestPassportInfo(String.valueOf(sGameUserId),
                                    KwaiUserDispatcher.getInstance().getUserInfo().getGame_id(), KwaiUserDispatcher.getInstance().getGameToken());
                        }
                        KwaiUserDispatcher.getInstance().setPassportInfo(passportInfo);
                        UserFeedBackStatusTask.getInstance().onLoginSuccess();
                    }
                });
            } catch (Exception e) {
                Flog.v(TAG, " register error ," + params.get(EXTRA_GAME_USER_ID));
            }
        }
    }

    /**
     * Always passes "0", so register always takes the id from the dispatcher's current uid;
     * nothing is registered while the switch is off.
     */
    public static void registerFeedBack() {
        if (isFeedBackEnable()) {
            Map<String, String> params = new HashMap<>();
            params.put(EXTRA_GAME_USER_ID, "0");
            register(params);
        }
    }

    /**
     * isFeedBackEnable reports its own events, and showFeedBackLogReport adds the show events.
     * registerFeedBack calls isFeedBackEnable again and only starts the passport fetch, so the
     * activity opens without waiting for it.
     */
    public static boolean showUserFeedback(final Activity activity) {
        // 海外版本不支持反馈
        if(GlobalData.isOverseaEnv()) {
            Flog.d(TAG,"海外版本不支持反馈");
            return false;
        }

        boolean isFeedBackEnable = isFeedBackEnable();

        MockDynamicIntercept.getInstance().dynamicCheckLog(MockDynamicCheckConstant.FEATURE_PAIR_SHOW_FEED_BACK);
        MockDynamicIntercept.getInstance().dynamicCheckCallbackLog(MockDynamicCheckConstant.FEATURE_PAIR_SHOW_FEED_BACK, "isFeedBackEnable", Pair.create("isFeedBackEnable", isFeedBackEnable));

        showFeedBackLogReport(isFeedBackEnable);

        if (!isFeedBackEnable) {
            return false;
        }

        if (AllInSDKClient.isMock) {
            return showMockServicePage(activity, "反馈");
        }

        registerFeedBack();

        return AllInSDKClient.showFeedBackActivity(activity);
    }

    /**
     * Same flow as the single-argument overload, except that params is forwarded to the feedback
     * activity.
     */
    public static boolean showUserFeedback(final Activity activity, Map<String, String> params) {
        // 海外版本不支持反馈
        if(GlobalData.isOverseaEnv()) {
            Flog.d(TAG,"海外版本不支持反馈");
            return false;
        }

        boolean isFeedBackEnable = isFeedBackEnable();
        MockDynamicIntercept.getInstance().dynamicCheckLog(MockDynamicCheckConstant.FEATURE_PAIR_SHOW_FEED_BACK);
        MockDynamicIntercept.getInstance().dynamicCheckCallbackLog(MockDynamicCheckConstant.FEATURE_PAIR_SHOW_FEED_BACK, "isFeedBackEnable", Pair.create("isFeedBackEnable", isFeedBackEnable));

        showFeedBackLogReport(isFeedBackEnable);

        if (!isFeedBackEnable) {
            return false;
        }

        if (AllInSDKClient.isMock){
            return showMockServicePage(activity, "反馈");
        }

        registerFeedBack();

        return AllInSDKClient.showFeedBackActivity(activity, params);
    }

    /**
     * Reads the server switch directly, so no isEnable events are reported. The method returns
     * true once the background task is scheduled, even if the URL later turns out to be empty and
     * nothing opens.
     */
    public static boolean showCustomFeedbackPage(final Activity activity) {
        // 海外版本不支持反馈
        if(GlobalData.isOverseaEnv()) {
            Flog.d(TAG,"海外版本不支持反馈");
            return false;
        }

        boolean isFeedBackEnable = CommonConfigManager.isFeedBackEnable();

        showFeedBackLogReport(isFeedBackEnable);

        if (!isFeedBackEnable) {
            return false;
        }

        if (AllInSDKClient.isMock) {
            return showMockServicePage(activity, "反馈");
        }

        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // An empty configured URL ends the task quietly; the caller has already received
                // true.
                final String feedbackUrl = ConfigTask.getFeedbackUrl();
                if (TextUtils.isEmpty(feedbackUrl)) {
                    return;
                }
                PassportInfo passportInfo;
                passportInfo = new PassportInfo();
                // The network request runs on the worker thread, and navigation is posted back
                // through the activity because the router request is made from its UI thread.
                passportInfo = UserInfoManager.requestPassportInfo(String.valueOf(KwaiUserDispatcher.getInstance().getUserInfo().getUid()),
                        KwaiUserDispatcher.getInstance().getUserInfo().getGame_id(), KwaiUserDispatcher.getInstance().getGameToken());
                KwaiUserDispatcher.getInstance().setPassportInfo(passportInfo);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
                                .with("extra_url", feedbackUrl)
                                .with("extra_title", "")
                                .with("extra_need_show_title", true)
                                .request();
                    }
                });
            }
        });
        return true;
    }

    /**
     * Opens the URL in the web activity with the title bar shown, with no enable check, and always
     * returns true.
     */
    public static boolean showWebPage(final Activity activity, String url) {

        KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
                .with("extra_url", url)
                .with("extra_need_show_title", true)
                .request();
        return true;
    }

    /**
     * Reports the show call and its result under one millisecond traceId, reusing the map so the
     * result event also carries the traceId.
     */
    private static void showFeedBackLogReport(boolean isFeedBackEnable) {
        String traceId = System.currentTimeMillis() + "";
        Map<String, String> params = new HashMap<>();
        params.put("traceId", traceId);
        SDKReport.report("allin_sdk_feedBack_show_call", params);
        if (isFeedBackEnable){
            params.put("result", "1");
        }else {
            params.put("result", "0");
            params.put("errorMsg", "开关未打开");
        }
        SDKReport.report("allin_sdk_feedBack_show_result", params);
    }

    /**
     * Mock mode answers true before any client check. Otherwise the client's "getEnv" event result
     * is attached to both reports, and without a client the method logs and returns false.
     */
    public static boolean isSupportCustomServicePage() {
        MockDynamicIntercept.getInstance().dynamicCheckLog(MockDynamicCheckConstant.FEATURE_PAIR_FEEDBACK_SUPPORT);
        if (AllInSDKClient.isMock){
            return true;
        }
        if (customerServiceClient != null){

            String traceId = System.currentTimeMillis() + "";

            Map<String, String> params = new HashMap<>();
            params.put("env", customerServiceClient.event("getEnv").toString());
            params.put("traceId", traceId);
            SDKReport.report("allin_sdk_custom_isSupport_call", params);

            boolean supported = customerServiceClient.isSupportCustomServicePage();

            if (supported){
                params.put("result", "1");
            }else {
                params.put("result", "0");
                params.put("errorMsg", "开关未打开");
            }
            SDKReport.report("allin_sdk_custom_isSupport_result", params);

            return supported;
        }
        Flog.d(TAG,"客服插件为空,请集成插件......");
        return false;
    }

    // 显示客服页面
    public static boolean showCustomServicePage(final Activity activity) {
        boolean isSuccess = false;
        String url = "";
        if (customerServiceClient != null){

            String traceId = System.currentTimeMillis() + "";

            Map<String, String> params = new HashMap<>();
            params.put("env", customerServiceClient.event("getEnv").toString());
            params.put("traceId", traceId);
            SDKReport.report("allin_sdk_custom_show_call", params);

            url = customerServiceClient.event("getUrl").toString();
            isSuccess = customerServiceClient.showCustomServicePage(activity);

            SDKReport.report("allin_sdk_custom_show_result", params);
        }else {
            Flog.d(TAG,"客服插件为空,请集成插件......");
        }

        MockDynamicIntercept.getInstance().dynamicCheckLog(MockDynamicCheckConstant.FEATURE_PAIR_SHOW_SERVICE_PAGE, Pair.create("url", url));

        if (AllInSDKClient.isMock) {
            return showMockServicePage(activity, "客服");
        }

        return isSuccess;
    }

    /**
     * Builds a 327x100 dp white dialog whose centred black text joins "mock", the title and a
     * suffix; it always returns true.
     */
    private static boolean showMockServicePage(Activity activity, String title) {
        Dialog dialog = new Dialog(activity);

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setBackgroundColor(0xFFFFFFFF);
        int padding = KwaiUtil.dp2px(16);
        linearLayout.setPadding(padding, 0, padding, padding);

        dialog.setContentView(linearLayout, new LinearLayout.LayoutParams(KwaiUtil.dp2px(327), KwaiUtil.dp2px(100)));

        TextView textView = new TextView(activity);
        textView.setTextColor(0xFF000000);
        textView.setText("mock" + title + "页面");

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;

        linearLayout.addView(textView, lp);

        dialog.setTitle(title);
        dialog.show();

        return true;
    }

    /**
     * True when a non-empty IM URL is configured; showCustomServiceChatPage checks this again
     * itself.
     */
    public static boolean isSupportCustomServiceChatPage() {
        String customServiceIMUrl = ConfigTask.getCustomServiceIMUrl();
        return !TextUtils.isEmpty(customServiceIMUrl);
    }
    /**
     * Rechecks the IM URL on a worker thread and ends quietly when it is empty. Otherwise it
     * refreshes passport info and opens the chat page on the UI thread, passing an empty third
     * argument.
     */
    public static void showCustomServiceChatPage(final Activity activity, final String sessionId, final String title) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                String customServiceIMUrl = ConfigTask.getCustomServiceIMUrl();
                if (TextUtils.isEmpty(customServiceIMUrl)) {
                    return;
                }
                PassportInfo passportInfo;
                passportInfo = new PassportInfo();
                passportInfo = UserInfoManager.requestPassportInfo(String.valueOf(KwaiUserDispatcher.getInstance().getUserInfo().getUid()),
                        KwaiUserDispatcher.getInstance().getUserInfo().getGame_id(), KwaiUserDispatcher.getInstance().getGameToken());
                KwaiUserDispatcher.getInstance().setPassportInfo(passportInfo);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new CustomServiceIMBridge().showChatPage(sessionId, title, "");
                    }
                });
            }
        });
    }


    /**
     * Replaces any previous client; passing null turns off every customer-service page.
     */
    public static void setCustomerServiceClient(ICustomerServiceListener client) {
        customerServiceClient = client;
        Flog.d(TAG,"setCustomerServiceClient:" + client);
    }

    /**
     * contains uses equals, so an equal listener is added only once.
     */
    public static void setAllInFeedBackListener(AllInFeedBackListener listener) {
        if (!sAllInFeedBackListener.contains(listener)) {
            sAllInFeedBackListener.add(listener);
        }
    }

    /**
     * The listener is forwarded only when a client is already set; it is not kept for a client set
     * later.
     */
    public static void setServiceMessageCountListener(final IServiceMessageCountListener listener) {
        if (customerServiceClient != null) {
            customerServiceClient.event("setMessageCountListener", listener);
        }
        Flog.d(TAG,"setServiceMessageCountListener");
    }
}
