/*
 * A game implements this interface to draw its own upgrade UI. DefaultUpgradeDialogs implements it
 * too, so the download reports waiting, progress, failure and completion the same way to either.
 */
package com.kwai.common.internal.upgrade;

import com.kwai.common.internal.upgrade.model.VersionInfo;

/** Lets the game show its own APK upgrade UI: told each step of the check and the download. */
public interface AllInApkUpgradeListener {
    void onWithoutForceUpgrade();

    void onApkNeedDownload(VersionInfo versionInfo);

    void onApkDownloadComplete(VersionInfo versionInfo);

    void onDownloadWaiting();

    void onDownloadProgress(int progress);

    void onDownloadFaild();

    void onForceUpgradeFailNoStorePermission(VersionInfo versionInfo);
}
