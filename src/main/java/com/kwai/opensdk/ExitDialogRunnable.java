/*
 * Shows the exit confirmation dialog over whichever activity is currently in front, wiring its
 * confirm and cancel buttons to listeners that log the choice and pass 4001 or 4002 to the stored
 * exit listener. Those listeners read the listener field from this object when a button is tapped.
 */
package com.kwai.opensdk;

import android.app.Activity;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.AllInExitListener;
import com.kwai.common.utils.ResUtil;
import com.kwai.common.view.TipDialog;

class ExitDialogRunnable implements Runnable {
    final AllInSDKClientImpl client;
    final AllInExitListener listener;

    ExitDialogRunnable(AllInSDKClientImpl client, AllInExitListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void run() {
        Activity currentActivity = ActivityLifeCycleManager.getInstance().getCurrentShowActivity();
        // With no visible activity, or one that is finishing, no dialog appears and the exit
        // listener is never called.
        if (currentActivity != null && !currentActivity.isFinishing()) {
            // Title, message, confirm and cancel texts come from string resources found by name
            // through ResUtil; each Chinese literal is passed as a format argument to
            // Resources.getString.
            TipDialog.showTipDialog(currentActivity, currentActivity.getResources().getString(ResUtil.getString(currentActivity, "allin_uitip_dialog_kwai_title"), "提示"), currentActivity.getResources().getString(ResUtil.getString(currentActivity, "allin_uitip_dialog_kwai_exitapp"), "是否要退出游戏？"), currentActivity.getResources().getString(ResUtil.getString(currentActivity, "allin_uitip_dialog_kwai_sure"), "确定"), currentActivity.getResources().getString(ResUtil.getString(currentActivity, "allin_uitip_dialog_kwai_cancel"), "取消"), new ExitConfirmClickListener(this), new ExitCancelClickListener(this));
        }

    }
}
