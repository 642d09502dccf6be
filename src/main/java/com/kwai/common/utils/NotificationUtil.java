/*
 * Builds and posts push notifications, and checks or opens the app's notification settings. A push
 * message becomes an Intent carrying its payload, channel and data URI. The three-argument
 * showNotify nests that Intent inside an Intent to NotificationTransitActivity, or falls back to
 * the launch Intent from getLaunchIntent when none is given. Each post creates the high-importance
 * push channel on Android O and later, then wraps the target in a PendingIntent from
 * PendingIntentHelper. The static counter PUSH_NOTIFICATION_ID is shared by every post and
 * advanced each time, so successive pushes get distinct notification IDs rather than replacing one
 * another.
 */
package com.kwai.common.utils;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.KwaiSDKlog;
import com.kwai.common.mock.dynamiccheck.MockDynamicCheckConstant;
import com.kwai.common.mock.dynamiccheck.MockDynamicIntercept;
import com.kwai.common.push.PushMessageData;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class NotificationUtil {

    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";

    private static final String PUSH_CHANNEL_ID = "PUSH_NOTIFY_ID";
    private static final String PUSH_CHANNEL_NAME = "PUSH_NOTIFY_NAME";
    /**
     * Shared by all posts: it is the PendingIntent request code before the increment and the
     * notification ID after it. For example, the first post uses request code 1 and ID 2, which
     * leaves the field at 2; the next uses request code 2 and ID 3.
     */
    private static int PUSH_NOTIFICATION_ID = 1;

    private static final String KEY_ACTION = "com.kwai.push.click";
    private static final String KEY_PUSH = "data";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_ORIGIN_CONTENT = "originContent";
    /**
     * Extra under which the transit Intent carries the whole target Intent.
     */
    private static final String KEY_INTENT = "uriIntent";

    private static NotificationUtil util = new NotificationUtil();

    /**
     * 获取启动应用的Intent
     *
     * @param context 上下文
     * @return intent
     */
    public static Intent getLaunchIntent(Context context) {
        String pkgName = context.getPackageName();
        // The first lookup goes through the global application context's package manager; the
        // passed context supplies only the package name here.
        Intent baseIntent = GlobalData.getContext().getPackageManager().getLaunchIntentForPackage(pkgName);
        if (baseIntent != null) {
            return baseIntent;
        }

        // When the package declares no launch entry, a MAIN/LAUNCHER intent limited to this
        // package is built and resolved to an explicit component.
        baseIntent = new Intent(Intent.ACTION_MAIN);
        baseIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        baseIntent.setPackage(pkgName);

        List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(baseIntent, 0);
        if (resolveinfoList != null && resolveinfoList.size() > 0) {
            // Only the first resolved activity is used; if nothing resolves, the intent is
            // returned with package and category but no component.
            ResolveInfo resolveinfo = resolveinfoList.iterator().next();
            if (resolveinfo != null) {
                //获取activity的包名
                String activityPackageName = pkgName;
                //获取activity的全类名
                String className = resolveinfo.activityInfo.name;
                baseIntent.setComponent(new ComponentName(activityPackageName, className));
            }
        }
        return baseIntent;
    }

    /**
     * 判断push通知是否打开
     */
    public static boolean isNotificationEnable(Context context) {
        MockDynamicIntercept.getInstance().dynamicCheckLog(MockDynamicCheckConstant.FEATURE_PAIR_PUSH_NOTIFICATION_ENABLE);
        // On API 24+ the NotificationManager answers directly; a null manager falls through to the
        // final return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                return notificationManager.areNotificationsEnabled();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19–23 the notification app-op is read by looking up the OP_POST_NOTIFICATION
            // constant and checkOpNoThrow by name, then comparing the mode for this uid and
            // package with MODE_ALLOWED.
            AppOpsManager mAppOps = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
                Field opField = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

                // The field is static, so the object passed to get is ignored.
                int value = (Integer)opField.get(Integer.class);
                return ((Integer)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException | RuntimeException e) {
                // Any reflection failure counts as enabled, and so does every API level below 19
                // via the return after this block.
                return true;
            }
        }
        return true;
    }

    /**
     * 打开push消息通知
     */
    public static void openNotification(Context context) {
        try {
            MockDynamicIntercept.getInstance().dynamicCheckLog(MockDynamicCheckConstant.FEATURE_PAIR_PUSH_OPEN_NOTIFICATION);
            Intent localIntent = new Intent();

            // The app-notification settings action is set only on API 26+; if building or starting
            // this intent throws, the catch opens the app-details screen instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            }

            // The standard package extra and the app_package/app_uid pair both carry this app's
            // package name and uid.
            localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            localIntent.putExtra("android.intent.extra.CHANNEL_ID", context.getApplicationInfo().uid);

            localIntent.putExtra("app_package", context.getPackageName());
            localIntent.putExtra("app_uid", context.getApplicationInfo().uid);

            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(localIntent);

        } catch (Exception e) {
            // Fallback target: the app-details page, addressed by a package: URI built from this
            // package name.
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Copies the push payload, channel and original content into extras and sets the message URI
     * as data. If mUri is not a valid string, a package: URI for this app is used instead. The URI
     * is also copied into the "uri" string extra before posting.
     */
    public static void showNotify(PushMessageData pushMessageData, String channel) {
        MockDynamicIntercept.getInstance().dynamicCheckLog(MockDynamicCheckConstant.FEATURE_PAIR_PUSH_SHOWNOTIFY);
        Intent intent = new Intent();
        intent.putExtra(KEY_PUSH, pushMessageData.mPushInfo);
        intent.putExtra(KEY_CHANNEL, channel);
        intent.putExtra(KEY_ORIGIN_CONTENT, pushMessageData.mOriginContent);
        Uri uri = null;
        if (NoneUtil.isValidString(pushMessageData.mUri)) {
            uri = Uri.parse(pushMessageData.mUri);
        }
        if (uri == null) {
            uri = Uri.fromParts("package", GlobalData.getContext().getPackageName(), null);
        }
        intent.setData(uri);
        intent.putExtra("uri", uri.toString());
        showNotify(pushMessageData.getTitle(), pushMessageData.getBody(), intent);
    }

    /**
     * Posts a notification whose tap opens NotificationTransitActivity carrying intent, or the
     * app's launch intent when intent is null.
     */
    public static void showNotify(String title, String body, Intent intent) {
        MockDynamicIntercept.getInstance().dynamicCheckLog(MockDynamicCheckConstant.FEATURE_PAIR_PUSH_SHOWNOTIFY);
        NotificationManager nm = (NotificationManager)GlobalData.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is created on every post; further down, the O+ builder is bound to this same
        // channel ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel
                    = new NotificationChannel(PUSH_CHANNEL_ID, PUSH_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            if (nm != null) {
                nm.createNotificationChannel(notificationChannel);
            }
        }

        Intent notifyIntent;
        if (intent != null) {
            notifyIntent = new Intent(GlobalData.getContext(), NotificationTransitActivity.class);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The whole target intent is nested as an extra, and its channel, payload and original
            // content are also copied to the top level of the transit intent.
            notifyIntent.putExtra(KEY_INTENT, intent);
            notifyIntent.putExtra(KEY_CHANNEL, intent.getStringExtra(KEY_CHANNEL));
            notifyIntent.putExtra(KEY_PUSH, intent.getStringExtra(KEY_PUSH));
            notifyIntent.putExtra(KEY_ORIGIN_CONTENT, intent.getStringExtra(KEY_ORIGIN_CONTENT));
        } else {
            notifyIntent = getLaunchIntent(GlobalData.getContext());
            // setFlags replaces any flags on the launch intent; CLEAR_TOP with SINGLE_TOP brings
            // an existing instance to the front instead of stacking a new one.
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        Notification.Builder mBuilder = new Notification.Builder(GlobalData.getContext());
        // The request code is the counter before this post increments it; mutable=false makes the
        // helper add FLAG_IMMUTABLE on API 31+.
        PendingIntent pendingIntent = PendingIntentHelper.getActivity(GlobalData.getContext(),
                PUSH_NOTIFICATION_ID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT, false);

        mBuilder.setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setContentText(body)
                .setNumber(1)
                .setAutoCancel(true)
                .setTicker(body)
                .setWhen(System.currentTimeMillis()) //何时发生
                .setSmallIcon(GlobalData.getContext().getApplicationInfo().icon)
                .setDefaults(Notification.DEFAULT_ALL);//设置通知的一些属性

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId(PUSH_CHANNEL_ID);
        }

        Notification mNotification = mBuilder.build();
        // Auto-cancel is set both through the builder and directly on the built notification's
        // flags.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        KwaiSDKlog.d("Push", "show msg:");

        // 显示通知
        if (nm != null && mNotification != null) {
            // The pre-increment gives each notification a new ID, and the tracking call then
            // receives that same updated value.
            nm.notify(++PUSH_NOTIFICATION_ID, mNotification);
            PushAutoTrackHelper.onNotify(nm, PUSH_NOTIFICATION_ID, mNotification);
        }
    }
}
