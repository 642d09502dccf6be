package com.kwai.opensdk.allin.client;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.log.ILog;
import com.kwai.common.internal.manager.LogReportManager;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.upgrade.AllInApkUpgradeListener;
import com.kwai.common.internal.upgrade.UpdateManager;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllInUserInfoListener;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.AllInSDKClientImpl;

import java.util.Map;

/** The SDK's static entry points, handed on to the SDK's managers. */
public class AllInSDKClient {
    private static final String GAME_LOG_TAG = "GameLog";

    /**
     * Mock mode (the base build without a channel SDK), read from the app's config at init;
     * MockSDKClient.isMock() answers the same.
     */
    public static boolean isMock;

    /** App start, from the app's Application. */
    public static void onApplicationCreate(Application application) {
        AllInSDKClientImpl.getInstance().onApplicationCreate(application);
    }

    /**
     * Inits the SDK for the game. The listener hears the channel once privacy is agreed and the
     * options config is fetched, or the error.
     */
    public static void init(boolean debug, AllInInitListener listener, String gameName, int[] reportFilterKey, AllInApkUpgradeListener upgradeListener) {
        Flog.d("AllInSDKClient", "init " + gameName + " debug " + debug);
        if (upgradeListener != null) {
            // The game draws the upgrade UI itself.
            UpdateManager.getInstance().setApkUpgradeListener(upgradeListener);
        }
        AllInSDKClientImpl.getInstance().init(listener);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        ActivityLifeCycleManager.getInstance().onNewIntent(activity, intent);
    }

    public static void onConfigurationChanged(Activity activity, Configuration configuration) {
        ActivityLifeCycleManager.getInstance().onConfigurationChanged(activity, configuration);
    }

    public static void onRestart(Activity activity) {
        ActivityLifeCycleManager.getInstance().onRestart(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ActivityLifeCycleManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        AllInSDKClientImpl.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public static void getUserInfo(AllInUserInfoListener listener) {
        KwaiUserDispatcher.getInstance().queryUserInfo(listener);
    }

    /** The pay plugin takes the order; with none the listener hears 1004. */
    public static void pay(com.kwai.common.pay.model.PayModel payModel, com.kwai.common.pay.AllInPayListener listener) {
        com.kwai.common.plugins.router.KwaiPayDispatcher.getInstance().pay(payModel, listener);
    }

    public static void queryProductDetails(java.util.List<String> productIds, boolean isSubscribe, String jsonData,
                                           com.kwai.common.ICallback<java.util.List<com.kwai.common.pay.model.ProductDetail>> callback) {
        KwaiUserDispatcher.getInstance().queryProductDetails(productIds, isSubscribe, jsonData, callback);
    }

    public static void reportGameConsumption(double consumption) {
        KwaiUserDispatcher.getInstance().reportGameConsumption(consumption);
    }

    /** The logged-in game id and token, "" when no token is held. */
    public static String getGameId() {
        return KwaiUserDispatcher.getInstance().getGameId();
    }

    public static String getGameToken() {
        return KwaiUserDispatcher.getInstance().getGameToken();
    }

    public static void addKwaiShareListener(com.kwai.common.plugins.IKwaiShareCallback listener) {
        AllInSDKClientImpl.getInstance().addKwaiShareListener(listener);
    }

    public static void showProfile(Activity activity, String targetOpenId) {
        AllInSDKClientImpl.getInstance().showProfile(activity, targetOpenId);
    }

    public static boolean save(Activity activity, java.io.File file) {
        return AllInSDKClientImpl.getInstance().save(activity, file);
    }

    public static void share(Activity activity, java.io.File file, String exParams, String tag) {
        AllInSDKClientImpl.getInstance().share(activity, file, exParams, tag);
    }

    public static void shareMessage(Activity activity, String openId, String targetOpenId, String url, String title, String description, String image) {
        AllInSDKClientImpl.getInstance().shareMessage(activity, openId, targetOpenId, url, title, description, image);
    }

    /** The exit confirm dialog; the listener hears 4001 on confirm, 4002 on cancel. */
    public static void exit(com.kwai.common.AllInExitListener listener) {
        AllInSDKClientImpl.getInstance().exit(listener);
    }

    /** The game server's time: onSuccess(formatted time, timestamp) or onFail(message). */
    public static void getServerTime(com.kwai.common.user.TimeConvertListener listener) {
        AllInSDKClientImpl.getInstance().getServerTime(listener);
    }

    /** The channel's phone bind page; the result reaches the user listener's onBindResult. */
    public static void bindChannelPhone() {
        AllInSDKClientImpl.getInstance().bindChannelPhone();
    }

    /** The game's log line, at the game's level; the crash reporters keep it too. */
    public static void printlnLog(ILog.LogLevel level, String message) {
        com.kwai.common.internal.log.LogImpl.getInstance().crashLog(level, message);
        switch (level) {
            case INFO:
                Flog.i(GAME_LOG_TAG, message);
                break;
            case WARN:
                Flog.w(GAME_LOG_TAG, message);
                break;
            case ERROR:
                Flog.e(GAME_LOG_TAG, message);
                break;
            default:
                Flog.d(GAME_LOG_TAG, message);
                break;
        }
    }

    public static void uploadLog(String flag, LogReportManager.LogUploadListener listener) {
        LogReportManager.getInstance().uploadLog(flag, listener);
    }

    /**
     * An event for an attribution platform (6: AppsFlyer). No attribution SDK is part of this
     * build, so the event goes to the log plugins as a custom event.
     */
    public static void trackEvent(int platform, String eventId, Map<String, Object> eventValues) {
        Flog.d("AllInSDKClient", "trackEvent platform " + platform + " " + eventId + " " + eventValues);
        com.kwai.common.internal.log.LogImpl.getInstance().logCustom(eventId, eventValues);
    }

    /** Hands the game's user info to a feature (FEED_BACK: the feedback client's register). */
    public static void registerFeatures(com.kwai.common.FeaturesListType type, java.util.HashMap<String, String> params) {
        switch (type) {
            case FEED_BACK:
                com.kwai.opensdk.kwaigame.client.feedback.AllInFeedBackClient.register(params);
                break;
            default:
                break;
        }
    }

    public static String getVersion() {
        return DataUtil.getSDKVersion();
    }

    public static String getChannel() {
        return DataUtil.getChannel();
    }

    public static String getChannelSdkVersion() {
        return com.kwai.common.internal.config.CommonConfig.getInstance().getChannelSdkVersion();
    }

    /** Runs a start-up step that reschedules itself until it can finish (the KSecurity init). */
    public static void retry(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    public static void reportScene(String sceneName, String action) {
        com.kwai.common.performance.PerformanceReportManager.get().reportScene(sceneName, action);
    }

    public static void reportGameNetworkWithDelayTime(String delayTime, String netAddress, String port, String pingType) {
        com.kwai.common.performance.PerformanceReportManager.get().reportGameNetworkWithDelayTime(delayTime, netAddress, port, pingType);
    }

    public static void reportGameTargetFPS(int targetFPS) {
        com.kwai.common.performance.PerformanceReportManager.get().reportGameTargetFPS(targetFPS);
    }

    public static void reportGamePictureQuality(String pictureQuality) {
        com.kwai.common.performance.PerformanceReportManager.get().reportGamePictureQuality(pictureQuality);
    }

    public static void reportGameExpandInfo(java.util.HashMap<String, String> expandInfo) {
        com.kwai.common.performance.PerformanceReportManager.get().reportGameExpandInfo(expandInfo);
    }

    /** A crash the game caught: kept like the crash reporter's record, and sent at the next start. */
    public static void crashLogReport(String crashType, String errorType, String errorMessage, String errorStack) {
        com.kwai.common.internal.report.SDKReport.onBuglyCallBack(crashType, errorType, errorMessage, errorStack);
    }

    /** The listener hears each extra crash-report parameter the SDK sets from now on (the user id at login). */
    public static void registerCrashReportParamsListener(com.kwai.common.internal.log.KwaiCrashReportParamsListener listener) {
        com.kwai.common.internal.log.LogImpl.getInstance().registerCrashReportParamsListener(listener);
    }

    public static void reportCustomException(String name, String reason, java.util.HashMap<String, String> params) {
        com.kwai.common.internal.report.SDKReport.reportCustomException(name, reason, params);
    }

    /** One CDN download of the game, sent as the SDK's CDN download event. */
    public static void onCDNResourceDownloadReport(String downloadId, String url, String host, String ip,
                                                   com.kwai.common.internal.download.model.DownloadStatusType downloadStatus, String errorMsg, long totalCost,
                                                   com.kwai.common.internal.download.model.DownloadResourceType downloadResource,
                                                   long connectCost, long downloadCost, long fileSize, int retryCount, String xKsCache) {
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        params.put("downloadId", downloadId);
        params.put("url", url);
        params.put("host", host);
        params.put("ip", ip);
        params.put("downloadStatus", String.valueOf(downloadStatus));
        params.put("errorMsg", errorMsg);
        params.put("totalCost", String.valueOf(totalCost));
        params.put("downloadResource", String.valueOf(downloadResource));
        params.put("connectCost", String.valueOf(connectCost));
        params.put("downloadCost", String.valueOf(downloadCost));
        params.put("fileSize", String.valueOf(fileSize));
        params.put("retryCount", String.valueOf(retryCount));
        params.put("xKsCache", xKsCache);
        com.kwai.common.internal.report.SDKReport.report(com.kwai.common.internal.report.SDKReport.ALLIN_SDK_CDN_DOWNLOAD, params);
    }

    /** Logs the player off through the login plugin; the listener (may be null) hears the result. */
    public static void logoff(com.kwai.common.user.AllInUserListener listener) {
        KwaiUserDispatcher.getInstance().logoff(listener);
    }

    /** Whether the plugin of that simple class name (an ApiCode.plugin name) is part of this build. */
    public static boolean apiAvailable(String api) {
        return com.kwai.common.plugins.PluginsManager.getInstance().hasPlugin(api);
    }

    /** Opens the test suite panel when the test suite is part of the build (always in mock mode). */
    public static void showTestSuite(Activity activity) {
        com.kwai.common.testsuite.TestSuiteManager.getInstance().showTestSuite(activity);
    }

    public static boolean showFeedBackActivity(Activity activity) {
        return showFeedBackActivity(activity, null);
    }

    /**
     * Opens the feedback page (config customer_feedback_url, the params added to its query) in
     * the web activity; false when no page is configured.
     */
    public static boolean showFeedBackActivity(Activity activity, Map<String, String> params) {
        String feedbackUrl = ConfigTask.getFeedbackUrl();
        if (TextUtils.isEmpty(feedbackUrl)) {
            return false;
        }
        Uri.Builder builder = Uri.parse(feedbackUrl).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
                .with("extra_url", builder.build().toString())
                .with("extra_title", "")
                .with("extra_need_show_title", true)
                .request();
        return true;
    }

    public static void setPermissionListener(com.kwai.common.permission.PermissionRemindManager.PermissionAgreeClickListener listener) {
        com.kwai.common.permission.PermissionRemindManager.getInstance().setPrivacyListener(listener);
    }

    public static void showPrivacyProtocol(String protocol) {
        com.kwai.common.permission.PermissionRemindManager.getInstance().showPrivacyProtocol(protocol);
    }

    public static void enableOverseaPrivacy(boolean enable) {
        com.kwai.common.permission.PermissionRemindManager.getInstance().enableOverseaPrivacy(enable);
    }

    public static boolean getOverseaPrivacyState(android.content.Context context) {
        return com.kwai.common.permission.PermissionRemindManager.getInstance().getOverseaPrivacyState(context);
    }

    public static void setOverseaPrivacyState(android.content.Context context, boolean isAgree) {
        com.kwai.common.permission.PermissionRemindManager.getInstance().setOverseaPrivacyState(context, isAgree);
    }

    public static void showGameNoticeDialog(com.kwai.common.notice.NoticeType noticeType) {
        com.kwai.common.notice.GameNoticeManager.getInstance().showGameNoticeDialog(noticeType);
    }

    public static void getGameNotice(com.kwai.common.notice.NoticeType noticeType, com.kwai.common.notice.GameNoticeCallback callback) {
        com.kwai.common.notice.GameNoticeManager.getInstance().getGameNotice(noticeType, callback);
    }

    /**
     * Scans a QR code with the camera app (AllInScanQRCodeActivity); the listener hears 0 and the
     * code's text, 6002 on a cancel, 6001 when the picture holds no readable code.
     */
    public static void scanQRCode(final com.kwai.common.user.AllinScanQRCodeListener listener) {
        com.kwai.common.internal.AllInScanQRCodeActivity.start(listener);
    }

    /**
     * On a worker thread: fetches the quick-jump config; the key is enabled when the config has it,
     * the player did not tick "don't show again" today and today's exposures are under its limit.
     * The answer comes on the main thread.
     */
    public static void checkQuickJumpEnable(final String key, final com.kwai.common.quickjump.QuickJumpKeyEnableListener listener) {
        com.kwai.common.utils.ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                com.kwai.common.quickjump.QuickJumpModel model = com.kwai.common.quickjump.QuickJumpModel.getInstance();
                com.kwai.common.option.GameJumpConfigBean.GameJumpItemBean item = findQuickJumpItem(model.requestSyncJumpConfig(), key);
                boolean enable = false;
                if (item != null && model.canShow(key)) {
                    com.kwai.common.option.GameJumpConfigBean.GameJumpItemBean.JumpDetailBean detail = item.getJump_detail();
                    enable = !detail.isExposureLimit() || !model.isReachExposureLimit(key, detail.getJump_count());
                }
                Flog.d("AllInSDKClient", "checkQuickJumpEnable " + key + " " + enable);
                final boolean result = enable;
                com.kwai.common.utils.ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onKeyEnable(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the key's quick-jump picture (config fetched first when none is cached yet); a tap on it
     * opens the configured link. Result 0 "jump" after the link opened, 1 "close" when the dialog was
     * closed without jumping, -1 when the key has no config, is spent for today or its picture
     * cannot be loaded. A config with pop_show 0 opens the link at once.
     */
    public static void quickJump(final String key, final com.kwai.common.quickjump.QuickJumpListener listener) {
        com.kwai.common.utils.ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                final com.kwai.common.quickjump.QuickJumpModel model = com.kwai.common.quickjump.QuickJumpModel.getInstance();
                com.kwai.common.option.GameJumpConfigBean bean = model.getCacheConfigBean();
                if (bean == null) {
                    bean = model.requestSyncJumpConfig();
                }
                com.kwai.common.option.GameJumpConfigBean.GameJumpItemBean item = findQuickJumpItem(bean, key);
                if (item == null) {
                    quickJumpResult(listener, -1, "no quick jump config for " + key);
                    return;
                }
                final com.kwai.common.option.GameJumpConfigBean.GameJumpItemBean.JumpDetailBean detail = item.getJump_detail();
                if (!model.canShow(key) || (detail.isExposureLimit() && model.isReachExposureLimit(key, detail.getJump_count()))) {
                    quickJumpResult(listener, -1, "quick jump " + key + " is not shown again today");
                    return;
                }
                if (!detail.isPopShow()) {
                    com.kwai.common.utils.ThreadUtil.executeUI(new Runnable() {
                        @Override
                        public void run() {
                            model.increaseExposureCount(key);
                            boolean opened = openQuickJumpLink(com.kwai.common.GlobalData.getMainActivity(), detail.getJump_link());
                            quickJumpResult(listener, opened ? 0 : -1, opened ? "jump" : "cannot open " + detail.getJump_link());
                        }
                    });
                    return;
                }
                final android.graphics.Bitmap bitmap = loadQuickJumpImage(detail.getImage_link());
                if (bitmap == null) {
                    quickJumpResult(listener, -1, "cannot load " + detail.getImage_link());
                    return;
                }
                com.kwai.common.utils.ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        final Activity activity = com.kwai.common.GlobalData.getMainActivity();
                        final com.kwai.common.quickjump.GameJumpImageDialog dialog = new com.kwai.common.quickjump.GameJumpImageDialog(activity);
                        dialog.setBitmap(bitmap)
                                .setCheckLayoutVisibility(true)
                                .setClickListener(new android.view.View.OnClickListener() {
                                    @Override
                                    public void onClick(android.view.View v) {
                                        if (openQuickJumpLink(activity, detail.getJump_link())) {
                                            dialog.setCloseType(2);
                                        }
                                        dialog.dismiss();
                                    }
                                })
                                .setProxyDismissListener(new android.content.DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(android.content.DialogInterface d) {
                                        model.saveNotShowKeyToSP(key, dialog.isRepeatCheck());
                                        boolean jumped = dialog.getCloseType() == 2;
                                        quickJumpResult(listener, jumped ? 0 : 1, jumped ? "jump" : "close");
                                    }
                                });
                        dialog.show();
                        model.increaseExposureCount(key);
                    }
                });
            }
        });
    }

    private static void quickJumpResult(final com.kwai.common.quickjump.QuickJumpListener listener, final int code, final String msg) {
        Flog.d("AllInSDKClient", "quickJump result " + code + " " + msg);
        com.kwai.common.utils.ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.result(code, msg);
                }
            }
        });
    }

    private static boolean openQuickJumpLink(Activity activity, String link) {
        if (activity == null || TextUtils.isEmpty(link)) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            Flog.e("AllInSDKClient", "quickJump cannot open " + link);
            return false;
        }
    }

    /** Off the main thread: the picture at url, or null. */
    private static android.graphics.Bitmap loadQuickJumpImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        java.net.HttpURLConnection connection = null;
        try {
            connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (java.io.InputStream in = connection.getInputStream()) {
                return android.graphics.BitmapFactory.decodeStream(in);
            }
        } catch (java.io.IOException e) {
            Flog.e("AllInSDKClient", "quickJump image " + url + ": " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static com.kwai.common.option.GameJumpConfigBean.GameJumpItemBean findQuickJumpItem(com.kwai.common.option.GameJumpConfigBean bean, String key) {
        if (bean == null || !bean.isSuccess() || TextUtils.isEmpty(key)) {
            return null;
        }
        for (com.kwai.common.option.GameJumpConfigBean.GameJumpItemBean item : bean.getGameJumpConfWrapper()) {
            if (key.equals(item.getConf_key())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Opens the game community (config community_provider) at route in the web activity, the
     * route and its JSON params in the page's query. The callback, when given, gets the page's
     * address, or -1 when no community is configured.
     */
    public static void rnCommunityRoute(String route, String params, com.kwai.common.ICallback<String> callback) {
        String provider = null;
        try {
            provider = new org.json.JSONObject(DataUtil.getGlobalConfig()).optString("community_provider");
        } catch (Exception e) {
            Flog.e("AllInSDKClient", "no global config: " + e);
        }
        if (TextUtils.isEmpty(provider)) {
            if (callback != null) {
                callback.onError(-1, "no community");
            }
            return;
        }
        Uri.Builder builder = Uri.parse(provider).buildUpon().appendQueryParameter("route", route);
        if (!TextUtils.isEmpty(params)) {
            builder.appendQueryParameter("params", params);
        }
        String url = builder.build().toString();
        KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
                .with("extra_url", url)
                .with("extra_need_show_title", false)
                .request();
        if (callback != null) {
            callback.onSuccess(url);
        }
    }
}
