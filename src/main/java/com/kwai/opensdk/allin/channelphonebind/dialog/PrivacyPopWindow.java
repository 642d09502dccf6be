/*
 * A transparent, non-focusable popup that shows a message from its inflated layout and closes
 * itself after a delay. Each call to refreshDismissAction restarts a three-second countdown posted
 * on the content view. Dismissing the popup by any path removes the pending callback, so it cannot
 * fire later.
 */
package com.kwai.opensdk.allin.channelphonebind.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kwai.common.internal.manager.ResourceManager;

public class PrivacyPopWindow extends PopupWindow {
    private static final int DELAY_DISMISS_TIME = 3000;
    private final View contentView;
    private final Runnable dismissAction;

    public PrivacyPopWindow(Context activity, String hintTxt) {
        super(activity);
        contentView = LayoutInflater.from(activity).inflate(
                ResourceManager.findLayoutByName(activity, "kwai_channel_pop_check_privacy_layout"), null, false);
        setContentView(contentView);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(false);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With empty or null text, the layout's own message is left in place.
        if (!TextUtils.isEmpty(hintTxt)) {
            TextView textView = contentView.findViewById(ResourceManager.findIdByName(activity, "tv_msg"));
            textView.setText(hintTxt);
        }

        // The listener reads dismissAction, which is assigned below; this works because the
        // listener only runs after construction has finished.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                contentView.removeCallbacks(dismissAction);
            }
        });
        dismissAction = new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        };
    }

    /**
     * Removing the callback first stops repeated calls from stacking timers: calls at 0 ms and
     * 2000 ms dismiss the popup at 5000 ms, not at 3000 ms.
     */
    public void refreshDismissAction() {
        contentView.removeCallbacks(dismissAction);
        contentView.postDelayed(dismissAction, DELAY_DISMISS_TIME);
    }
}
