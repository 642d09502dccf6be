/*
 * Dialog button handler that logs the click for analytics, then runs the UpdateDialog's action
 * Runnable if one is set.
 */
package com.kwai.opensdk.dialog;

import android.content.DialogInterface;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

class RunnableClickListener implements DialogInterface.OnClickListener {
    final UpdateDialog updateDialog;

    RunnableClickListener(UpdateDialog updateDialog) {
        this.updateDialog = updateDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SensorsDataAutoTrackHelper.trackDialog(dialog,which);
        // action is read when the button is clicked, so a null action leaves only the analytics
        // call.
        if (updateDialog.action != null) {
            updateDialog.action.run();
        }
    }
}
