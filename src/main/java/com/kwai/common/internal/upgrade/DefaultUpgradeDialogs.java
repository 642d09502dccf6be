/*
 * Drives the download and install of a new APK with the SDK's own dialogs. start enters
 * gotoDownloadApk, which checks the storage permission and the free space before starting the
 * download. The object then acts both as the dialogs' button listener and as the download's
 * progress listener, keeping one progress dialog across both roles. The runnable next resumes the
 * login at most once, and only for an optional version.
 */
package com.kwai.common.internal.upgrade;

import android.Manifest;
import android.app.Activity;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.upgrade.dialog.DownloadCompleteInstallTipDialog;
import com.kwai.common.internal.upgrade.dialog.DownloadProgressDialog;
import com.kwai.common.internal.upgrade.dialog.PermissionWaringTipDialog;
import com.kwai.common.internal.upgrade.dialog.SdcardSpeaceWaringTipDialog;
import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.opensdk.allin.client.AllInApkUpgradeClient;

/**
 * The SDK's own upgrade UI, for a game that draws none: asks for storage (the permission dialog
 * after a refusal), checks the free space (the sd-card dialog), shows the download's progress and
 * then offers the install. A forced version holds the login back; declining an optional one lets
 * the login go on.
 */
class DefaultUpgradeDialogs implements DefaultApkUpgradeListener, AllInApkUpgradeListener {
    private static final String TAG = "DefaultUpgradeDialogs";

    private final Activity activity;
    private final VersionInfo versionInfo;
    /**
     * Set to null once it runs, so a second decline does not resume the login twice.
     */
    private Runnable next;
    private DownloadProgressDialog progressDialog;

    DefaultUpgradeDialogs(Activity activity, VersionInfo versionInfo, Runnable next) {
        this.activity = activity;
        this.versionInfo = versionInfo;
        this.next = next;
    }

    void start() {
        gotoDownloadApk(versionInfo);
    }

    @Override
    public void gotoDownloadApk(final VersionInfo info) {
        if (!PermissionUtil.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The dialog hears the answer: a grant downloads, a refusal shows it.
            PermissionWaringTipDialog dialog = new PermissionWaringTipDialog(activity).setVersionInfo(info, this);
            // The task calls gotoDownloadApk again from the top, so the permission and free-space
            // checks repeat before any download starts.
            dialog.setDelayTask(new Runnable() {
                @Override
                public void run() {
                    gotoDownloadApk(info);
                }
            });
            PermissionUtil.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PermissionUtil.PermissionType.READ_WRITE_EXTERNAL_STORAGE);
            return;
        }
        // Free space equal to the size passes: with a size of 80, 80 free downloads, while 79
        // shows the warning dialog and nothing starts.
        if (AllInApkUpgradeClient.getSdcardFreeSpace() < info.getSize()) {
            new SdcardSpeaceWaringTipDialog(activity).setVersionInfo(info, this).show();
            return;
        }
        // A retry after a failed download reaches here with the dialog still open, so it is reused
        // rather than shown twice.
        if (progressDialog == null) {
            progressDialog = new DownloadProgressDialog();
            progressDialog.show(info, activity, this);
        }
        AllInApkUpgradeClient.download(activity, info, this);
    }

    @Override
    public void cancelDownloadApk() {
        AllInApkUpgradeClient.stopDownloadWhenDownloading();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Cancelling the download counts as declining, so an optional version lets the login go
        // on.
        goOn();
    }

    @Override
    public void gotoInstallApk(VersionInfo info) {
        // Installing does not call goOn, so the login stays held while the installer runs.
        AllInApkUpgradeClient.gotoInstallApk(activity);
    }

    @Override
    public void cancelInstallApk() {
        goOn();
    }

    /** Lets the login go on once, unless the version is forced. */
    private void goOn() {
        // The versionInfo field, not the version a dialog passed back, decides whether the upgrade
        // is forced; a forced one never resumes the login from here.
        if (versionInfo.isForce() || next == null) {
            return;
        }
        Flog.d(TAG, "optional upgrade declined");
        Runnable run = next;
        next = null;
        run.run();
    }

    /** The download's steps; a step after the player cancelled finds no progress dialog. */
    @Override
    public void onDownloadWaiting() {
        if (progressDialog != null) {
            progressDialog.downloadPending();
        }
    }

    @Override
    public void onDownloadProgress(int progress) {
        if (progressDialog != null) {
            progressDialog.updateProgress(progress);
        }
    }

    @Override
    public void onDownloadFaild() {
        if (progressDialog != null) {
            progressDialog.downloadFailed();
        }
    }

    @Override
    public void onApkDownloadComplete(VersionInfo info) {
        // The progress dialog gives way to the install prompt, whose buttons come back to
        // gotoInstallApk or cancelInstallApk.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        new DownloadCompleteInstallTipDialog(activity).setVersionInfo(info, this).show();
    }

    @Override
    public void onWithoutForceUpgrade() {
    }

    @Override
    public void onApkNeedDownload(VersionInfo info) {
    }

    @Override
    public void onForceUpgradeFailNoStorePermission(VersionInfo info) {
    }
}
