/*
 * Models the so info response: a result code where 1 means success, a message that falls back to
 * error_msg, and a data block holding an update type and a list of so download entries.
 */
package com.kwai.common.assetsdownloader.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * so 下载信息
 */
public class KwaiSoResponseBean {
  private KwaiSoResponseBean.DataBean data;
  private String error_msg;
  private String msg;
  private int result;

  public KwaiSoResponseBean.DataBean getData() {
    // A null data block yields a new DataBean with an empty list and an empty update type, so
    // getData().getList() needs no null checks.
    return data == null ? new KwaiSoResponseBean.DataBean() : data;
  }

  public String getMsg() {
    // A non-empty msg wins. Otherwise error_msg is returned, or "" when both are null or empty, so
    // this never returns null.
    if (TextUtils.isEmpty(this.msg)) {
      return TextUtils.isEmpty(this.error_msg) ? "" : this.error_msg;
    }
    return this.msg;
  }

  public int getResult() {
    return result;
  }

  public boolean isSuccess() {
    return this.result == 1;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public void setResult(int result) {
    this.result = result;
  }

  public static class DataBean {
    private List<KwaiSoDownloadDataBean> list;
    /**
     * Defaults to "", so a DataBean built here reports an empty update type until one is set.
     */
    private String updateType = "";

    public List<KwaiSoDownloadDataBean> getList() {
      return this.list == null ? new ArrayList<>() : this.list;
    }

    public String getUpdateType() {
      return this.updateType;
    }

    public void setList(List<KwaiSoDownloadDataBean> list) {
      this.list = list;
    }

    public void setUpdateType(String updateType) {
      this.updateType = updateType;
    }
  }
}
