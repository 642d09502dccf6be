/*
 * Callbacks a download task sends to its owner: completion, an error code with info, and byte
 * counts while paused or in progress. Each callback passes the task itself.
 */
package com.kwai.common.assetsdownloader.listener;

import com.kwai.common.assetsdownloader.download.proxy.KwaiBaseDownloadProxyTask;

public interface IKwaiFileDownloadListener {

  void completed(KwaiBaseDownloadProxyTask task);

  void error(KwaiBaseDownloadProxyTask task, int errorCode, String errorInfo);

  void paused(KwaiBaseDownloadProxyTask task, int soFarBytes, int totalBytes);

  void progress(KwaiBaseDownloadProxyTask task, int soFarBytes, int totalBytes);
}
