// Stand-in for the Kwai push SDK (ZT push): handles what a vendor channel delivers. A notification
// message runs the notification chain (show, then report its state); a click runs the app's click
// interceptors and opens the intent they chose, or the app; a command is logged.
package com.kwai.android.register;

import android.content.Context;
import android.content.Intent;

import com.kwai.android.common.bean.Channel;
import com.kwai.android.common.bean.PushData;
import com.kwai.android.common.intercept.Interceptor;
import com.kwai.android.common.utils.PushLogcat;
import com.kwai.android.dispatcher.KwaiPush;
import com.kwai.android.pushlog.PushLogger;
import com.kwai.android.register.core.click.ClickChain;
import com.kwai.android.register.core.notification.NotificationChain;
import com.kwai.android.register.core.notification.NotificationShowInterceptor;
import com.kwai.android.register.core.notification.NotificationStateReportInterceptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Processor {
    private Processor() {
    }

    public static void showNotification(String data, Channel channel) {
        PushData pushData = PushData.fromJson(data);
        List<Interceptor<NotificationChain>> interceptors = Arrays.asList(
                new NotificationShowInterceptor(), new NotificationStateReportInterceptor());
        new NotificationChain(KwaiPush.getContext(), channel, pushData, interceptors).proceed();
    }

    public static void clickNotification(String data, Channel channel) {
        PushData pushData = PushData.fromJson(data);
        PushLogger.actionEvent.onNotifyClick(channel, pushData);
        List<Interceptor<ClickChain>> interceptors = new ArrayList<>(KwaiPush.getClickInterceptors());
        interceptors.add(new Interceptor<ClickChain>() {
            @Override
            public void intercept(ClickChain chain) {
                Context context = KwaiPush.getContext();
                Intent intent = chain.getIntent();
                if (intent == null) {
                    intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                }
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        new ClickChain(channel, pushData, interceptors).proceed();
    }

    public static void commandProcess(String data, Channel channel) {
        PushLogcat.i("KwaiPushSDK", "command from " + channel + ": " + data);
    }
}
