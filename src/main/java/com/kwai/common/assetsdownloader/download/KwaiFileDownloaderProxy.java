/*
 * Factory that builds a new FileDownloader-backed task on every getTask call, so no two callers
 * share a task.
 */
package com.kwai.common.assetsdownloader.download;

import com.kwai.common.assetsdownloader.download.proxy.KwaiBaseDownloadProxyTask;
import com.kwai.common.assetsdownloader.download.proxy.filedownloader.KwaiFileDownloaderTaskImplDownload;

/**
 * 使用 FileDownloader 作为下载资源 的 代理实现
 */
public class KwaiFileDownloaderProxy {
  public static KwaiBaseDownloadProxyTask getTask() {
        return new KwaiFileDownloaderTaskImplDownload();
    }
}
