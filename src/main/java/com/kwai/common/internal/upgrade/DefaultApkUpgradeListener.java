/*
 * DefaultUpgradeDialogs implements this interface and passes it to its dialogs, whose buttons call
 * back through it to download, install or cancel.
 */
package com.kwai.common.internal.upgrade;

import com.kwai.common.internal.upgrade.model.VersionInfo;

/** The choices the SDK's own upgrade dialogs hand back. */
public interface DefaultApkUpgradeListener {
    void gotoDownloadApk(VersionInfo versionInfo);

    void cancelDownloadApk();

    void gotoInstallApk(VersionInfo versionInfo);

    void cancelInstallApk();
}
