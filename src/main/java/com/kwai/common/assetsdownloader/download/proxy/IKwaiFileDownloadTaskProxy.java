/*
 * Contract for one download task: start it with a url, target path and listener, then read its id,
 * url, bytes so far and status, or pause it.
 */
package com.kwai.common.assetsdownloader.download.proxy;

import com.kwai.common.assetsdownloader.listener.IKwaiFileDownloadListener;

/**
 * 文件下载代理实现接口
 */
public interface IKwaiFileDownloadTaskProxy {

  int STATUS_PAUSE = -2;

  String getDownloadUrl();

  long getId();

  long getSoFarBytes();

  int getStatus();

  void pause();

  void start(String url, String filePath, IKwaiFileDownloadListener downloadListener);
}
