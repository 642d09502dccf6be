/*
 * Dialog button handler that logs the click for analytics, then launches the app with the fixed
 * package name, using the UpdateDialog's context.
 */
package com.kwai.opensdk.dialog;

import android.content.DialogInterface;

import com.kwai.common.utils.PackageUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

class LaunchGameClickListener implements DialogInterface.OnClickListener {
    final UpdateDialog updateDialog;

    LaunchGameClickListener(UpdateDialog updateDialog) {
        this.updateDialog = updateDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SensorsDataAutoTrackHelper.trackDialog(dialog,which);
        // The package name is fixed here rather than read from the dialog or its update info.
        PackageUtil.startApp(updateDialog.context, "com.kwai.sogame");
    }
}
