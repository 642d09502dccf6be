/*
 * Wraps the FileDownloader library behind the task proxy interface. start creates and launches a
 * library task. It forwards the task's completed, error, paused and progress callbacks to the
 * caller's listener, passing this wrapper as the task, and only logs pending and warn. The getters
 * and pause read the stored library task, so before start they return "" or 0 and pause does
 * nothing.
 */
package com.kwai.common.assetsdownloader.download.proxy.filedownloader;

import com.kwai.common.assetsdownloader.KwaiAssetsDownloaderConstant;
import com.kwai.common.assetsdownloader.KwaiAssetsDownloaderManager;
import com.kwai.common.assetsdownloader.download.proxy.KwaiBaseDownloadProxyTask;
import com.kwai.common.assetsdownloader.listener.IKwaiFileDownloadListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;

public class KwaiFileDownloaderTaskImplDownload extends KwaiBaseDownloadProxyTask {
  private static final String TAG = "KwaiFileDownloaderTaskImplDownload";

  //当前的下载Task
  private BaseDownloadTask realTask = null;

  @Override
  public String getDownloadUrl() {
    return realTask != null ? realTask.getUrl() : "";
  }

  public long getId() {
    return realTask != null ? realTask.getId() : 0L;
  }

  public long getSoFarBytes() {
    // Bytes received are read from the FileDownloader singleton by task id, not from the task
    // object itself.
    return realTask != null ? FileDownloader.getImpl().getSoFar(realTask.getId()) : 0;
  }

  @Override
  public int getStatus() {
    return realTask != null ? realTask.getStatus() : 0;
  }

  @Override
  public void pause() {
    if (realTask != null) {
      realTask.pause();
    }
  }

  @Override
  public void start(String url, String filePath, IKwaiFileDownloadListener downloadListener) {
    // Every call creates a fresh library task. Calling start twice launches a second download, and
    // only the newer task stays reachable through this wrapper.
    BaseDownloadTask task = FileDownloader.getImpl().create(url);
    // Force re-download makes the library fetch the file again even if a complete file already
    // sits at filePath.
    task.setForceReDownload(true)
        .setPath(filePath)
        .setListener(new FileDownloadListener() {
          @Override
          protected void completed(BaseDownloadTask baseDownloadTask) {
            KwaiAssetsDownloaderManager.getInstance().logDebug(TAG, "completed: " + baseDownloadTask.getUrl());
            if (downloadListener != null) {
              downloadListener.completed(KwaiFileDownloaderTaskImplDownload.this);
            }
          }

          @Override
          protected void error(BaseDownloadTask baseDownloadTask, Throwable th) {
            KwaiAssetsDownloaderManager.getInstance().logDebug(TAG, "error: " + th.getLocalizedMessage());
            if (downloadListener != null) {
              // Out-of-space failures get their own code, and every other throwable maps to the
              // generic download error. The throwable's message is passed as the info in both
              // cases.
              int errorCode = KwaiAssetsDownloaderConstant.CODE_ERROR_DOWNLOAD_ERROR;
              String errorInfo = th.getMessage();
              if (th instanceof FileDownloadOutOfSpaceException) {
                errorCode = KwaiAssetsDownloaderConstant.CODE_ERROR_DOWNLOAD_NO_SPACE;
              }
              downloadListener.error(KwaiFileDownloaderTaskImplDownload.this, errorCode, errorInfo);
            }
          }

          @Override
          protected void paused(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
            KwaiAssetsDownloaderManager.getInstance().logDebug(TAG, "paused: " + baseDownloadTask.getUrl());
            if (downloadListener != null) {
              downloadListener.paused(KwaiFileDownloaderTaskImplDownload.this, soFarBytes, totalBytes);
            }
          }

          @Override
          protected void pending(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
            KwaiAssetsDownloaderManager.getInstance().logDebug(TAG, "pending: " + baseDownloadTask.getUrl());
          }

          @Override
          protected void progress(BaseDownloadTask baseDownloadTask, int soFarBytes, int total) {
            KwaiAssetsDownloaderManager.getInstance().logDebug(TAG, "progress: soFarBytes:" + soFarBytes + " total:" + total);
            if (downloadListener != null) {
              downloadListener.progress(KwaiFileDownloaderTaskImplDownload.this, soFarBytes, total);
            }
          }

          @Override
          protected void warn(BaseDownloadTask baseDownloadTask) {
            KwaiAssetsDownloaderManager.getInstance().logDebug(TAG, "warn: " + baseDownloadTask.getUrl());
          }
        })
        .start();
    // The field is assigned only after the task has been launched, so until this line runs the
    // getters still reflect the previous task, or null.
    realTask = task;
  }
}
