/*
 * Carries an asset list response: a result code where 1 means success, the list of asset files,
 * and the raw JSON text stored through setJson.
 */
package com.kwai.common.assetsdownloader.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源下载信息
 */
public class KwaiAssetsResponseBean {
  private List<KwaiAssetFileBean> data;
  private String originJSON;
  private int result;

  public List<KwaiAssetFileBean> getData() {
    // A null list yields a new empty list, so callers can iterate without a null check, but
    // anything added to it is not kept.
    return data == null ? new ArrayList<>() : data;
  }

  public String getOriginJSON() {
    return originJSON;
  }

  public int getResult() {
    return result;
  }

  public boolean isSuccess() {
    return result == 1;
  }

  public void setJson(String json) {
    this.originJSON = json;
  }
}
