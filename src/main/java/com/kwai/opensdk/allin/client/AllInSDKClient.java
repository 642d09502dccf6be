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

    /** The game's log line, at the game's level. */
    public static void printlnLog(ILog.LogLevel level, String message) {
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

    public static String getVersion() {
        return DataUtil.getSDKVersion();
    }

    public static String getChannel() {
        return DataUtil.getChannel();
    }

    /** Runs a start-up step that reschedules itself until it can finish (the KSecurity init). */
    public static void retry(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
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
}
