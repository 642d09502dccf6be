/*
 * Dialog button handler that logs the click for analytics and restarts the update download with
 * the DownloadDialog's context when no download is running.
 */
package com.kwai.opensdk.dialog;

import android.content.DialogInterface;

import com.kwai.opensdk.manager.UpdateManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

class RetryDownloadClickListener implements DialogInterface.OnClickListener {
    final DownloadDialog downloadDialog;

    RetryDownloadClickListener(DownloadDialog downloadDialog) {
        this.downloadDialog = downloadDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SensorsDataAutoTrackHelper.trackDialog(dialog,which);
        //开始下载
        if (!UpdateManager.getInstance().isDownloading()) {
            // Without the isDownloading check, repeated retry presses would start several
            // downloads at once.
            UpdateManager.getInstance().startDownload(downloadDialog.context);
        }
    }
}
