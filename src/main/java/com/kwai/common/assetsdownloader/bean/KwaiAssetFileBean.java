/*
 * Holds one asset file entry (download url, file name, size, index, md5 and retry count), and
 * answers whether the file is already present by asking the downloader manager singleton about its
 * filename.
 */
package com.kwai.common.assetsdownloader.bean;

import com.kwai.common.assetsdownloader.KwaiAssetsDownloaderManager;

public class KwaiAssetFileBean {
  private String downloadUrl;
  private int fileIndex;
  private long fileSize;
  private String filename;
  private String md5;
  private int retryTimes;

  public String getDownloadUrl() {
    return downloadUrl;
  }

  public int getFileIndex() {
    return fileIndex;
  }

  public long getFileSize() {
    return fileSize;
  }

  public String getFilename() {
    return filename;
  }

  public String getMd5() {
    return md5;
  }

  public int getRetryTimes() {
    return retryTimes;
  }

  /**
   * Each call asks the manager with the current filename, and nothing is cached here, so the
   * answer can change between calls.
   */
  public boolean isDownload() {
    return KwaiAssetsDownloaderManager.getInstance().isAssetFileExits(getFilename());
  }

  public void setDownloadUrl(String downloadUrl) {
    this.downloadUrl = downloadUrl;
  }

  public void setRetryTimes(int retryTimes) {
    this.retryTimes = retryTimes;
  }
}
