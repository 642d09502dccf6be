/*
 * Customer-service plugin that, in the app's main process only, registers itself as the feedback
 * client's customer-service listener and opens a web page at the configured customer-service URL
 * on request. Support depends solely on whether ConfigTask yields a non-empty URL. Showing the
 * page fetches passport info on a worker thread and stores it on the user dispatcher. It then
 * routes to the web activity on the UI thread. The event hook answers URL and environment queries
 * by string key.
 */
package com.kwai.sdk.allin.customerservice;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.plugins.interfaces.IPlugin;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.PassportInfo;
import com.kwai.common.user.UserInfoManager;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.kwaigame.client.feedback.AllInFeedBackClient;
import com.kwai.opensdk.kwaigame.client.listener.ICustomerServiceListener;

/**
 * 客服插件，客服地址来自 ConfigTask 配置
 */
public class KwaiCustomerServiceImpl implements IPlugin, ICustomerServiceListener {

    public static final String TAG = "KwaiCustomerServiceImpl";
    private TaskDespatchManager.Task task;

    @Override
    public void onAppCreate(final Application application) {
        // Other processes of the same app return here without touching the feedback client.
        if (!AllInSdkUtil.isMainProcess(application)) {
            return;
        }
        // Registration is posted to the UI thread, and any Throwable from the feedback client is
        // caught and logged, so a failed setup cannot abort app creation.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                try {
                    AllInFeedBackClient.setCustomerServiceClient(KwaiCustomerServiceImpl.this);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    Flog.d(TAG, "客服插件初始化失败：" + throwable.getMessage());
                }
            }
        });
    }

    @Override
    public void onInitWithActivity() {
    }

    @Override
    public boolean isRuning() {
        return false;
    }

    /**
     * 是否支持客服
     */
    @Override
    public boolean isSupportCustomServicePage() {
        // TextUtils.isEmpty treats null as empty, so a null or empty configured URL both mean no
        // support.
        return !TextUtils.isEmpty(getCustomServiceUrl());
    }

    /**
     * 展示 客服web页
     */
    @Override
    public boolean showCustomServicePage(final Activity activity) {
        // The URL check and the passport request run on a worker thread, so this returns true at
        // once even when the URL turns out empty and no page opens.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                final String url = getCustomServiceUrl();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                //获取 PassportInfo 设置到 KwaiUserDispatcher
                PassportInfo passportInfo = new PassportInfo();
                // The uid is passed as a string together with game id and game token; the result
                // is stored on the dispatcher before the page is routed, keeping the order fetch,
                // store, open.
                passportInfo = UserInfoManager.requestPassportInfo(String.valueOf(KwaiUserDispatcher.getInstance().getUserInfo().getUid()), KwaiUserDispatcher.getInstance().getUserInfo().getGame_id(), KwaiUserDispatcher.getInstance().getGameToken());
                KwaiUserDispatcher.getInstance().setPassportInfo(passportInfo);

                // Routing hops back to the UI thread through the activity; the title text is empty
                // but the title bar is still requested shown.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
                                .with(
                                        "extra_url",
                                        url
                                )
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
     * 获取客服地址
     */
    private String getCustomServiceUrl() {
        return ConfigTask.getCustomServiceUrl();
    }

    @Override
    public Object event(String s, Object... objects) {
        // "getUrl" returns the same URL the page uses, "getEnv" always returns "1", and any other
        // key yields an empty string; a null key throws from the string switch.
        switch (s){
            case "getUrl":
                return getCustomServiceUrl();
            case "getEnv":
                return "1";
            default:
                return "";
        }
    }
}
