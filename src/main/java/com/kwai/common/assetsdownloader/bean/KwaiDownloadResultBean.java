/*
 * Holds the outcome of one download: a result code, a message and the downloaded file path, which
 * can be set one at a time or all at once.
 */
package com.kwai.common.assetsdownloader.bean;

/**
 * 下载结果
 */
public class KwaiDownloadResultBean {
  private String downloadPath;
  private String msg;
  private int result;

  /**
   * The path always starts as an empty string. The given msg replaces the earlier empty default,
   * so it can end up null if null is passed.
   */
  public KwaiDownloadResultBean(int result, String msg) {
    this.msg = "";
    this.downloadPath = "";
    this.result = result;
    this.msg = msg;
    this.downloadPath = "";
  }

  public String getDownloadPath() {
    return downloadPath;
  }

  public String getMsg() {
    return msg;
  }

  public int getResult() {
    return result;
  }

  public void setDownloadPath(String downloadPath) {
    this.downloadPath = downloadPath;
  }

  public void setDownloadResult(int result, String msg, String downloadPath) {
    this.result = result;
    this.msg = msg;
    this.downloadPath = downloadPath;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public void setResult(int result) {
    this.result = result;
  }

  /**
   * The message and the path are wrapped in single quotes, so an empty path prints as
   * downloadPath=''.
   */
  public String toString() {
    return "KwaiDownloadResultBean{result=" + this.result + ", msg='" + this.msg + '\'' + ", downloadPath='" + this.downloadPath + '\'' + '}';
  }
}
