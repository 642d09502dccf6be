/*
 * Relays split-package download events from KwaiAssetsDownloaderManager to the game.
 * SwitchListening installs or removes one global listener, and that listener turns each manager
 * callback into an "AssetsDownloaderExtend" request sent through AllinBridge. The three progress
 * callbacks are throttled independently, each keeping its own last-send time in a field of this
 * bridge. Each one drops updates that arrive within interval milliseconds of its previous send,
 * unless the counts show completion. Two query methods return the downloaded and total file counts
 * directly.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import com.kwai.common.assetsdownloader.KwaiAssetsDownloaderManager;
import com.kwai.common.assetsdownloader.bean.KwaiAssetsResponseBean;
import com.kwai.common.assetsdownloader.listener.IKwaiAssetDownloadGlobalListener;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;

import org.json.JSONObject;

public class AssetsDownloaderExtendBridge extends BaseBridge {

    private static AssetsDownloaderExtendBridge INSTANCE = new AssetsDownloaderExtendBridge();

    public static AssetsDownloaderExtendBridge getInstance() {
        return INSTANCE;
    }

    /**
     * Last-send times in epoch milliseconds for the three throttled events; they start at zero, so
     * the first event of each kind passes the throttle.
     */
    private long lastTotalFileProgressSendTime;
    private long lastTotalProcessSendTime;
    private long lastItemProcessSendTime;
    /**
     * Throttle window in milliseconds, shared by all three progress events.
     */
    private int interval = 3000;

    /**
     * 分包已下载资源数量
     * @param params
     * @return size
     */
    public int GetDownloadFileCount(JSONObject params) {
        return KwaiAssetsDownloaderManager.getInstance().getDownloadFileCount();
    }

    /**
     * 分包资源总数
     * @param params
     * @return size
     */
    public int GetTotalFileCount(JSONObject params) {
        return KwaiAssetsDownloaderManager.getInstance().getTotalFileCount();
    }

    private IKwaiAssetDownloadGlobalListener globalListener;

    /**
     * Creates the listener once and reuses it, so toggling listening keeps the same instance; the
     * throttle timestamps live on the bridge and survive toggling.
     */
    private IKwaiAssetDownloadGlobalListener getGlobalListener() {
        if (null == globalListener) {
            globalListener = new IKwaiAssetDownloadGlobalListener() {
                @Override
                public void onNeedDownloadFiles(KwaiAssetsResponseBean result) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Re-parses the manager's raw response JSON and forwards only its "data"
                        // member, as a string; if parsing fails the exception is swallowed and an
                        // empty object is still sent.
                        String originJSON = result.getOriginJSON();
                        JSONObject origin = new JSONObject(originJSON);
                        jsonObject.put("files", origin.optString("data"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AllinBridge.getInstance().sendAllinRequest("AssetsDownloaderExtend", "OnNeedDownloadFiles", jsonObject);
                }

                @Override
                public void onTotalFileProgress(int downloadFileCount, int totalFileCount) {
                    long now = System.currentTimeMillis();
                    // Drops the update when it comes less than interval ms after the last sent one
                    // and is not the final count. Example: with the last send at 10000, an event
                    // at 11500 reporting 40 of 100 files is dropped, while an event at 11600
                    // reporting 100 of 100 is sent and resets the time.
                    if (now - lastTotalFileProgressSendTime < interval && downloadFileCount != totalFileCount) {
                        return;
                    }
                    lastTotalFileProgressSendTime = System.currentTimeMillis();

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("downloadCount", downloadFileCount);
                        jsonObject.put("totalCount", totalFileCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AllinBridge.getInstance().sendAllinRequest("AssetsDownloaderExtend", "OnTotalFileProgress", jsonObject);
                }

                @Override
                public void onTotalProgress(long totalDownloadSize, long totalNeedDownloadSize) {
                    long now = System.currentTimeMillis();
                    // Same throttle as file progress, applied to byte sizes: an update whose
                    // downloaded size equals the needed size always goes through.
                    if (now - lastTotalProcessSendTime < interval && totalDownloadSize != totalNeedDownloadSize) {
                        return;
                    }
                    lastTotalProcessSendTime = System.currentTimeMillis();

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("downloadSize", totalDownloadSize);
                        jsonObject.put("totalSize", totalNeedDownloadSize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AllinBridge.getInstance().sendAllinRequest("AssetsDownloaderExtend", "OnTotalProgress", jsonObject);
                }

                @Override
                public void onItemFileProgress(String assersUrl, long itemDownloadSize, long itemNeedDownloadSize) {
                    long now = System.currentTimeMillis();
                    // One timestamp covers every item, so while several files download only one
                    // item update per window gets through, plus each item's completion.
                    if (now - lastItemProcessSendTime < interval && itemDownloadSize != itemNeedDownloadSize) {
                        return;
                    }
                    lastItemProcessSendTime = System.currentTimeMillis();

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("downloadUrl", assersUrl);
                        jsonObject.put("downloadSize", itemDownloadSize);
                        jsonObject.put("totalSize", itemNeedDownloadSize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AllinBridge.getInstance().sendAllinRequest("AssetsDownloaderExtend", "OnItemFileProgress", jsonObject);
                }

                @Override
                public void onFinish() {
                    JSONObject jsonObject = new JSONObject();
                    // Finish carries no fields; the empty object is still sent as the payload.
                    AllinBridge.getInstance().sendAllinRequest("AssetsDownloaderExtend", "OnFinish", jsonObject);
                }

                @Override
                public void onError(int code, String message) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", code);
                        jsonObject.put("msg", message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AllinBridge.getInstance().sendAllinRequest("AssetsDownloaderExtend", "OnError", jsonObject);
                }
            };
        }
        return globalListener;
    }

    public boolean SwitchListening(JSONObject params) {
        // Only status 1 turns listening on; a missing status defaults to 0 and, like any other
        // value, clears the manager's listener.
        int status = params.optInt("status", 0);
        boolean stat = status == 1;
        if (stat) {
            KwaiAssetsDownloaderManager.getInstance().setAssetDownloadGlobalListener(getGlobalListener());
        } else {
            KwaiAssetsDownloaderManager.getInstance().setAssetDownloadGlobalListener(null);
        }
        // Reports true in both branches.
        return true;
    }
}
