// Stand-in for Huawei HMS Push Kit's token service, playing the HMS app's part: getToken issues a
// token derived from the app's package and HMS app id and hands it, a moment later on the main
// thread, to the app's HmsMessageService (onNewToken), returning "" as HMS does when it delivers
// that way; without an app id the service gets onTokenError.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(final String appId, String scope) {
        final HmsMessageService service = messageService();
        if (service == null) {
            return "";
        }
        final String token = TextUtils.isEmpty(appId) ? null
                : UUID.nameUUIDFromBytes((context.getPackageName() + ":" + appId + ":" + scope)
                        .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    service.onTokenError(new IllegalStateException("no HMS app id (meta-data com.huawei.hms.client.appid)"));
                } else {
                    service.onNewToken(token);
                }
            }
        });
        return "";
    }

    private HmsMessageService messageService() {
        Intent intent = new Intent(HmsMessageService.ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        for (ResolveInfo info : services) {
            try {
                return (HmsMessageService) Class.forName(info.serviceInfo.name).newInstance();
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
