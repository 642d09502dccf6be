/*
 * Dialog button handler that logs the click for analytics, then runs the DownloadDialog's action
 * Runnable when it is not null.
 */
package com.kwai.opensdk.dialog;

import android.content.DialogInterface;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

class RunnableDialogClickListener implements DialogInterface.OnClickListener {
    final DownloadDialog downloadDialog;

    RunnableDialogClickListener(DownloadDialog downloadDialog) {
        this.downloadDialog = downloadDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SensorsDataAutoTrackHelper.trackDialog(dialog,which);
        // action is read at click time on the caller's thread, so a null action makes the button
        // do nothing further.
        if (downloadDialog.action != null) {
            downloadDialog.action.run();
        }
    }
}
