/*
 * Wraps a so-update listener so that every result first clears the shared downloading flag and
 * sends a report, and only then reaches the caller. The report runs on the calling thread.
 * Delivery to the wrapped listener, together with a log of the list sizes, is posted to the UI
 * thread.
 */
package com.kwai.common.assetsdownloader.sodownload;

import com.kwai.common.assetsdownloader.bean.KwaiSoDownloadDataBean;
import com.kwai.common.assetsdownloader.listener.IKwaiSoUpdateListener;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.utils.ThreadUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KwaiSoUpdateListenerWrapper implements IKwaiSoUpdateListener {
    private IKwaiSoUpdateListener iKwaiSoUpdateListener;

    public KwaiSoUpdateListenerWrapper(IKwaiSoUpdateListener iKwaiSoUpdateListener) {
        this.iKwaiSoUpdateListener = iKwaiSoUpdateListener;
    }

    @Override
    public void onResult(final int code,
                         final String msg,
                         final String updateType,
                         final List<KwaiSoDownloadDataBean> successSoList,
                         final List<KwaiSoDownloadDataBean> failSoList) {
        // Cleared before anything else, so the flag is already false even if the report or the
        // wrapped listener throws.
        KwaiSoDownloadTask.isTaskDownloading.set(false);
        HashMap<String, String> params = new HashMap<>();
        KwaiSoDownloadTask.getInstance().addLocalSoVersion(params);
        // The reported updateType comes from the task singleton, not from the updateType argument.
        // The report is sent even when no listener was wrapped.
        params.put("updateType", KwaiSoDownloadTask.getInstance().getUpdateType());
        params.put("result", code + "");
        SDKReport.report("allin_sdk_hot_update_start_click", params);
        if (iKwaiSoUpdateListener != null) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {

                    // Null lists are logged as size 0 but are passed on to the listener unchanged.
                    int successSize = successSoList == null ? 0 : successSoList.size();
                    int failSize = failSoList == null ? 0 : failSoList.size();
                    KwaiSoDownloadTask.getInstance().log(String.format("so download result code=%s,msg=%s,updateType=%s,successSize=%s,failSize=%s", code, msg, updateType, successSize, failSize));

                    iKwaiSoUpdateListener.onResult(code, msg, updateType, successSoList, failSoList);
                }
            });
        }
    }
}
