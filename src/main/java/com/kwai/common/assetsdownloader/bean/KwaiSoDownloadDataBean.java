/*
 * The descriptive fields have getters only, so after parsing only downloadStatus changes. Gson
 * matches JSON keys to these field names, so renaming a field breaks parsing.
 */
package com.kwai.common.assetsdownloader.bean;

/**
 * One .so file of the hot-update list (Gson-parsed from the so-info reply); downloadStatus is the
 * task's own bookkeeping (KwaiAssetsDownloaderConstant STATUS_*).
 */
public class KwaiSoDownloadDataBean {
  private String fileName;
  private String framework;
  private String version;
  private String fileAddr;
  private String fileMd5;
  private long fileSize;
  private int downloadStatus;

  public String getFileName() {
    return fileName;
  }

  public String getFramework() {
    return framework;
  }

  public String getVersion() {
    return version;
  }

  public String getFileAddr() {
    return fileAddr;
  }

  public String getFileMd5() {
    return fileMd5;
  }

  public long getFileSize() {
    return fileSize;
  }

  public int getDownloadStatus() {
    return downloadStatus;
  }

  public void setDownloadStatus(int downloadStatus) {
    this.downloadStatus = downloadStatus;
  }
}
