/*
 * Result callback for one download: the saved path on success, or an error code and message.
 */
package com.kwai.common.assetsdownloader.listener;

public interface IKwaiAssetDownloader {
  void error(int errorCode, String error);

  void success(String path);
}
