/*
 * Dialog button handler that logs the click for analytics and asks UpdateManager to install the
 * downloaded file recorded in the UpdateDialog's update info.
 */
package com.kwai.opensdk.dialog;

import android.content.DialogInterface;

import com.kwai.opensdk.manager.UpdateManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

class InstallUpdateDialogClickListener implements DialogInterface.OnClickListener {
    final UpdateDialog updateDialog;

    InstallUpdateDialogClickListener(UpdateDialog updateDialog) {
        this.updateDialog = updateDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SensorsDataAutoTrackHelper.trackDialog(dialog,which);
        // Both the context and the file path come from the dialog when clicked, so the dialog has
        // to hold updateInfo by then.
        UpdateManager.getInstance().installApp(updateDialog.context,updateDialog.updateInfo.getDownloadFilePath());
    }
}
