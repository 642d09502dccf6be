package com.kwai.common.assetsdownloader.listener;

import com.kwai.common.assetsdownloader.bean.KwaiSoDownloadDataBean;

import java.util.List;

public interface IKwaiSoUpdateListener {
  /**
   * Reports one so update check: an error code and message, the update type, and the so entries
   * that were downloaded and those that failed.
   */
  void onResult(int errorCode, String error, String updateType, List<KwaiSoDownloadDataBean> successSoList, List<KwaiSoDownloadDataBean> failSoList);
}
