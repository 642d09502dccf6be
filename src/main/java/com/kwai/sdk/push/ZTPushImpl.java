/*
 * Wires the app into the KwaiPush dispatcher and keeps the home-screen badge cleared. register
 * resets the stored token, initializes KwaiPush with a lazily resolved small icon, installs a
 * click interceptor that routes notification taps through NotificationTransitActivity, and
 * requests a fresh token. It then clears the badge once, and again whenever an activity resumes
 * after a pause, using the isOnPaused flag shared by the lifecycle callbacks. The other interface
 * methods either forward to KwaiPush or do nothing and report success.
 */
package com.kwai.sdk.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.android.common.bean.NotificationSmallIcon;
import com.kwai.android.common.bean.PushData;
import com.kwai.android.common.intercept.Interceptor;
import com.kwai.android.dispatcher.KwaiPush;
import com.kwai.android.dispatcher.PushConfig;
import com.kwai.android.register.core.click.ClickChain;
import com.kwai.common.GlobalData;
import com.kwai.common.push.MyPushManager;
import com.kwai.common.push.face.IPush;
import com.kwai.common.push.face.IZtPush;
import com.kwai.common.utils.NotificationTransitActivity;
import com.kwai.common.utils.ResUtil;
import com.velbeno.gifshow.push.badge.KwaiHomeBadger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ZTPushImpl implements IPush, IZtPush {
    /**
     * Set on any activity pause and cleared on the next resume, which then also clears the badge;
     * the first resume after register has no pause before it, so it skips a removal that register
     * has already done.
     */
    private boolean isOnPaused;

    /**
     * Reads the first line of /proc/<pid>/cmdline, where arguments are NUL-separated; trim strips
     * trailing NULs and spaces because it removes every char at or below a space. An empty file
     * gives null, and any failure is printed and also gives null.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // Closing in finally releases the reader on both the return path and the failure path.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void register(final Application app) {
        // Resets the stored token first; a new one is requested at the end of this setup by
        // refreshToken.
        MyPushManager.getInstance().resetZTPushToken();
        PushConfig config = new PushConfig();
        // The drawable is looked up by name each time getNotificationSmallIcon is called, using
        // the application context captured from app.
        config.setNotificationSmallIcon(new NotificationSmallIcon() {
            @Override
            public int getNotificationSmallIcon() {
                return ResUtil.getDrawable(app.getApplicationContext(), "notification_default");
            }
        });
        KwaiPush.initialize(app, config);
        // Every notification click is redirected to NotificationTransitActivity, with the channel
        // enum name and the raw push body as extras; proceed then hands the rewritten chain on.
        KwaiPush.addClickInterceptor(new Interceptor<ClickChain>() {
            @Override
            public void intercept(ClickChain chain) {
                PushData pushData = chain.getPushData();
                Intent intent = new Intent(GlobalData.getContext(), NotificationTransitActivity.class);
                intent.putExtra("channel", chain.getChannel().name());
                // A null body leaves the originContent extra absent rather than storing null.
                if (pushData.body != null) {
                    intent.putExtra("originContent", pushData.body);
                }
                chain.setIntent(intent);
                chain.proceed();
            }
        });
        KwaiPush.refreshToken();

        // Clears any badge as soon as push is registered; later clears come from the resume
        // callback.
        KwaiHomeBadger.INSTANCE.removeAppBadge(app.getApplicationContext(), null);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (isOnPaused) {
                    isOnPaused = false;
                    KwaiHomeBadger.INSTANCE.removeAppBadge(app.getApplicationContext(), null);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                isOnPaused = true;
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Unregistering and topic subscription are no-ops for this channel.
     */
    @Override
    public void unregister(Context context) {
    }

    @Override
    public void subscribeTopic(Context context, String topic) {
    }

    @Override
    public void unsubscribeTopic(Context context, String topic) {
    }

    @Override
    public void refreshToken() {
        KwaiPush.refreshToken();
    }

    /**
     * Accepts any parameters, including null, and isSupport reports the channel as supported on
     * every device.
     */
    @Override
    public boolean checkParams(String[] params) {
        return true;
    }

    @Override
    public boolean isSupport(Context context) {
        return true;
    }
}
