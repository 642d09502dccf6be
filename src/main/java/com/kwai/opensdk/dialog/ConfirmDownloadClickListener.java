/*
 * Dialog button handler that logs the click for Sensors analytics, then starts the update download
 * with the DownloadDialog's context unless a download is already running.
 */
package com.kwai.opensdk.dialog;

import android.content.DialogInterface;

import com.kwai.opensdk.manager.UpdateManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

class ConfirmDownloadClickListener implements DialogInterface.OnClickListener {
    final DownloadDialog downloadDialog;

    ConfirmDownloadClickListener(DownloadDialog downloadDialog) {
        this.downloadDialog = downloadDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SensorsDataAutoTrackHelper.trackDialog(dialog,which);
        //开始下载
        if (!UpdateManager.getInstance().isDownloading()) {
            // The isDownloading check keeps a repeated press from starting a second download
            // alongside the first.
            UpdateManager.getInstance().startDownload(downloadDialog.context);
        }
    }
}
