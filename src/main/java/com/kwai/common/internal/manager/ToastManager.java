/*
 * Shows short toasts by posting the Toast call through ThreadUtil.executeUI, so callers on any
 * thread may use it.
 */
package com.kwai.common.internal.manager;

import android.content.Context;
import android.widget.Toast;

import com.kwai.common.utils.ThreadUtil;

/**
 * Short toasts, shown on the main thread whatever thread asks.
 */
public class ToastManager {

    public static void showToast(final Context context, final String msg) {
        if (context == null) {
            return;
        }
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // Built on the application context, not the context passed in.
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
