// Stand-in for the Kwai push SDK's (ZT push) entry: initialize keeps the app and its settings and
// lets waiting work run; refreshToken asks the Huawei channel (HMS stand-in) for a token, with the
// app id from the manifest meta-data "com.huawei.hms.client.appid" ("appid=<id>").
package com.kwai.android.dispatcher;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;
import com.kwai.android.common.bean.Channel;
import com.kwai.android.common.intercept.Interceptor;
import com.kwai.android.common.utils.PushInit;
import com.kwai.android.register.TokenManager;
import com.kwai.android.register.core.click.ClickChain;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class KwaiPush {
    private static final List<Interceptor<ClickChain>> CLICK_INTERCEPTORS = new CopyOnWriteArrayList<>();
    private static volatile Context sContext;
    private static volatile PushConfig sConfig;

    private KwaiPush() {
    }

    public static void initialize(Application app, PushConfig config) {
        sContext = app.getApplicationContext();
        sConfig = config;
        PushInit.markPushInit();
    }

    public static void addClickInterceptor(Interceptor<ClickChain> interceptor) {
        CLICK_INTERCEPTORS.add(interceptor);
    }

    public static void refreshToken() {
        Context context = sContext;
        if (context == null) {
            return;
        }
        String token = HmsInstanceId.getInstance(context).getToken(huaweiAppId(context), "HCM");
        // HMS hands the token to the app's HmsMessageService when it does not return it here.
        if (!TextUtils.isEmpty(token)) {
            TokenManager.uploadToken(Channel.HUAWEI, token, false);
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static List<Interceptor<ClickChain>> getClickInterceptors() {
        return CLICK_INTERCEPTORS;
    }

    /** The app's small icon for notifications; the app's launcher icon when it gives none. */
    public static int getSmallIcon() {
        PushConfig config = sConfig;
        if (config != null && config.getNotificationSmallIcon() != null) {
            int icon = config.getNotificationSmallIcon().getNotificationSmallIcon();
            if (icon != 0) {
                return icon;
            }
        }
        return sContext.getApplicationInfo().icon;
    }

    private static String huaweiAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            String value = meta == null ? null : String.valueOf(meta.get("com.huawei.hms.client.appid"));
            if (value != null && value.startsWith("appid=")) {
                return value.substring("appid=".length());
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }
}
