/*
 * Handles a tap on the exit dialog's confirm button: it records the click for auto-tracking, logs
 * an allin_sdk_exitapp_result event with result "1", then reports code 4001 to the owner's exit
 * listener.
 */
package com.kwai.opensdk;

import android.view.View;

import com.kwai.common.AllInExitListener;
import com.kwai.common.internal.report.Statics;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

class ExitConfirmClickListener implements View.OnClickListener {
    final ExitDialogRunnable owner;

    ExitConfirmClickListener(ExitDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View widget) {
        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
        Map<String, String> params = new HashMap<>();
        params.put("result", "1");
        Statics.logAllinEvent("allin_sdk_exitapp_result", params);
        AllInExitListener exitListener = this.owner.listener;
        // The owner's listener may be null, in which case only the event is logged.
        if (exitListener != null) {
            exitListener.onExit(4001);
        }

    }
}
