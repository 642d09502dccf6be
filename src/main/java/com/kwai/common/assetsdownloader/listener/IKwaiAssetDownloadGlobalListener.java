/*
 * Callbacks for an asset download run: the files that need downloading, byte progress for each
 * file and overall, files done out of the total, errors, and completion.
 */
package com.kwai.common.assetsdownloader.listener;

import com.kwai.common.assetsdownloader.bean.KwaiAssetsResponseBean;

public interface IKwaiAssetDownloadGlobalListener {
  void onError(int errorCode, String error);

  void onFinish();

  void onItemFileProgress(String filename, long soFarBytes, long totalBytes);

  void onNeedDownloadFiles(KwaiAssetsResponseBean assetsResponseBean);

  void onTotalFileProgress(int downloadFileCount, int total);

  void onTotalProgress(long soFarBytes, long totalBytes);
}
