/*
 * Creates activity and broadcast PendingIntents with an explicit mutability flag on API 31 and
 * later. Each creation is reported to the push auto-track helper both before and after the
 * platform call.
 */
package com.kwai.common.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class PendingIntentHelper {
    /**
     * On API 31+ this ORs either the mutable bit or FLAG_IMMUTABLE into flags; for example,
     * FLAG_UPDATE_CURRENT with mutable=false becomes FLAG_UPDATE_CURRENT|FLAG_IMMUTABLE. Below API
     * 31, flags pass through unchanged and mutable is ignored.
     */
    public static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags,
                                            boolean mutable) {
        int newFlags = flags;
        if (Build.VERSION.SDK_INT >= OSConstants.SDK_VERSION_S) {
            newFlags = flags | (mutable ? OSConstants.PENDINGINTENT_FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE);
            // The hook receives the adjusted flags before creation, and the resulting
            // PendingIntent is reported right after it.
            PushAutoTrackHelper.hookIntentGetActivity(context, requestCode, intent, newFlags);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, newFlags);
            PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context, requestCode, intent, newFlags);
            return pendingIntent;
        } else {
            // Same hook order as the API 31+ branch, but with the caller's flags untouched.
            PushAutoTrackHelper.hookIntentGetActivity(context, requestCode, intent, newFlags);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, newFlags);
            PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context, requestCode,
                    intent, newFlags);
            return pendingIntent;
        }
    }

    /**
     * Broadcast counterpart of getActivity, with the same flag handling and hook order.
     */
    public static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags,
                                             boolean mutable) {
        int newFlags = flags;
        if (Build.VERSION.SDK_INT >= OSConstants.SDK_VERSION_S) {
            newFlags = flags | (mutable ? OSConstants.PENDINGINTENT_FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE);
            PushAutoTrackHelper.hookIntentGetBroadcast(context, requestCode, intent, newFlags);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, newFlags);
            PushAutoTrackHelper.hookPendingIntentGetBroadcast(pendingIntent, context, requestCode, intent, newFlags);
            return pendingIntent;
        } else {
            PushAutoTrackHelper.hookIntentGetBroadcast(context, requestCode, intent, newFlags);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, newFlags);
            PushAutoTrackHelper.hookPendingIntentGetBroadcast(pendingIntent, context, requestCode, intent, newFlags);
            return pendingIntent;
        }
    }
}
