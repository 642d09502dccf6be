/*
 * Dialog button handler that logs the click for analytics, then asks UpdateManager to install the
 * file named by the UpdateDialog's update info.
 */
package com.kwai.opensdk.dialog;

import android.content.DialogInterface;

import com.kwai.opensdk.manager.UpdateManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

class InstallUpdateClickListener implements DialogInterface.OnClickListener {
    final UpdateDialog updateDialog;

    InstallUpdateClickListener(UpdateDialog updateDialog) {
        this.updateDialog = updateDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SensorsDataAutoTrackHelper.trackDialog(dialog,which);
        // updateInfo is read at click time, so it must be set on the dialog before the button is
        // pressed, or this line throws.
        UpdateManager.getInstance().installApp(updateDialog.context,updateDialog.updateInfo.getDownloadFilePath());
    }
}
