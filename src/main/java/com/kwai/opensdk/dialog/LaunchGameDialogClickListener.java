/*
 * Dialog button handler that logs the click for analytics, then launches the app with the fixed
 * package name through the DownloadDialog's context.
 */
package com.kwai.opensdk.dialog;

import android.content.DialogInterface;

import com.kwai.common.utils.PackageUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

class LaunchGameDialogClickListener implements DialogInterface.OnClickListener {
    final DownloadDialog downloadDialog;

    LaunchGameDialogClickListener(DownloadDialog downloadDialog) {
        this.downloadDialog = downloadDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SensorsDataAutoTrackHelper.trackDialog(dialog,which);
        // This does the same launch as LaunchGameClickListener, but reads the context from a
        // DownloadDialog instead of an UpdateDialog.
        PackageUtil.startApp(downloadDialog.context, "com.kwai.sogame");
    }
}
