/*
 * Exposes the asset downloader to the game side, and its public methods can be invoked by name
 * through BaseBridge.receiveCommand with the request's JSON arguments. Most methods ignore their
 * argument and delegate straight to the KwaiAssetsDownloaderManager singleton, returning its value
 * unchanged. Methods that do read the argument use the "path" or "filePath" key.
 * getDownloadAssetPath builds its JSON reply as a returned string, while getDownloadAssetPathAsync
 * replies later through AllinBridge responses. The last two methods answer existence checks
 * locally, against the packaged assets or the file system.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.common.assetsdownloader.KwaiAssetsDownloaderManager;
import com.kwai.common.assetsdownloader.bean.KwaiDownloadResultBean;
import com.kwai.common.assetsdownloader.listener.IKwaiAssetDownloader;
import com.kwai.common.internal.log.Flog;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetsDownloaderBridge extends BaseBridge {

    /**
     * Single shared instance created eagerly at class load; getInstance returns it.
     */
    private static AssetsDownloaderBridge INSTANCE = new AssetsDownloaderBridge();

    public static AssetsDownloaderBridge getInstance() {
        return INSTANCE;
    }

    /**
     * 是否为分包
     * @param params
     * @return
     */
    public boolean IsSplitPackage(JSONObject params) {
        return KwaiAssetsDownloaderManager.getInstance().isSplitPackage();
    }

    /**
     * 开启资源下载逻辑
     * @param params
     * @return
     */
    public boolean openDownload(JSONObject params) {
        return KwaiAssetsDownloaderManager.getInstance().openDownload();
    }

    /**
     * 关闭网络下载逻辑
     * @param params
     * @return
     */
    public boolean closeDownload(JSONObject params) {
        return KwaiAssetsDownloaderManager.getInstance().closeDownload();
    }

    /**
     * 获取下载解压缓存区的目录地址
     * @param params
     * @return 缓存目录地址
     */
    public String getResCachePath(JSONObject params) {
        return KwaiAssetsDownloaderManager.getInstance().getResCachePath();
    }

    /**
     * 设置资源的原始路径
     * @param params
     * @return
     */
    public boolean setResExtracting(JSONObject params) {
        // optString yields an empty string when "path" is absent, so the manager is handed a
        // non-null string.
        String jsonStr = params.optString("path");
        return KwaiAssetsDownloaderManager.getInstance().setResExtracting(jsonStr);
    }

    /**
     * 获取下载状态
     * @param params
     * @return 下载状态
     */
    public int getDownloadStatus(JSONObject params) {
        return KwaiAssetsDownloaderManager.getInstance().getDownloadStatus();
    }

    /**
     * 设置背景图片
     * @param params
     * @return
     */
    public boolean setCustomBackground(JSONObject params) {
        String jsonStr = params.optString("path");
        return KwaiAssetsDownloaderManager.getInstance().setCustomBackground(jsonStr);
    }

    public String getDownloadAssetPath(JSONObject params) {
        String jsonStr = params.optString("path");
        // The manager resolves the path synchronously, and its result bean supplies the three
        // reply fields below.
        KwaiDownloadResultBean bean = KwaiAssetsDownloaderManager.getInstance().getDownloadAssetPath(jsonStr);

        // Packs the bean into a JSON string such as {"path":p,"code":c,"msg":m}; a JSONException
        // only skips the remaining puts, and the partial object is still returned.
        JSONObject data = new JSONObject();
        try {
            data.put("path", bean.getDownloadPath());
            data.put("code", bean.getResult());
            data.put("msg", bean.getMsg());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    /**
     * Because this method takes two parameters, receiveCommand runs it on the UI thread and passes
     * the whole request as requestJSON. The same request object is handed to sendAllinResponse in
     * whichever callback fires.
     */
    public void getDownloadAssetPathAsync(JSONObject params, final JSONObject requestJSON) {
        String jsonStr = params.optString("path");
        KwaiAssetsDownloaderManager.getInstance().getDownloadAssetPathAsync(jsonStr, new IKwaiAssetDownloader() {
            @Override
            public void success(String file) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("sandboxPath", file);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Success reply: the error slot is null and the result holds the resolved
                // sandboxPath.
                AllinBridge.getInstance().sendAllinResponse(requestJSON, null, jsonObject);
            }

            @Override
            public void error(int errorCode, String errorMsg) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("error", errorCode);
                    jsonObject.put("msg", errorMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Failure reply: the error object carries the code and message and the result slot
                // is null, the reverse of the success call.
                AllinBridge.getInstance().sendAllinResponse(requestJSON, jsonObject, null);
            }
        });
    }

    /**
     * 下载全量包
     * @param params
     * @return
     */
    public boolean downloadFullResource(JSONObject params) {
        return KwaiAssetsDownloaderManager.getInstance().downloadFullResource();
    }

    /**
     * 获取下载的资源大小
     * @param params
     * @return size
     */
    public long getTotalSize(JSONObject params) {
        return KwaiAssetsDownloaderManager.getInstance().getTotalSize();
    }

    /**
     * 已下载资源大小
     * @param params
     * @return size
     */
    public long getDownloadSize(JSONObject params) {
        return KwaiAssetsDownloaderManager.getInstance().getDownloadSize();
    }

    /**
     * 后台下载进度
     * @param params
     * @return 下载进度
     */
    public int backgroundDownloadProgress(JSONObject params) {
        return KwaiAssetsDownloaderManager.getInstance().getBackgroundDownloadProgress();
    }

    /**
     * 全量资源下载是否完成
     * @param params
     * @return
     */
    public boolean isDownloadFinished(JSONObject params) {
        return KwaiAssetsDownloaderManager.getInstance().isDownloadFinished();
    }

    /**
     * asset 文件否存在
     * @param params
     *      {
     *          "path" : "test.txt"
     *      }
     * @return 是否存在
     */
    public boolean isAssetsPathExist(JSONObject params) {
        boolean assetsExist = false;
        String path = params.optString("path", "");
        // Looks the entry up in the application's packaged assets via the global context, not on
        // disk; a successful open is taken as proof the entry exists.
        AssetManager am = GlobalData.getContext().getResources().getAssets();
        InputStream is = null;//用流来读取，然后返回true（读取成功）和false（读取失败）。
        try {
            is = am.open(path);
            if(is != null) {
                assetsExist = true;
            } else {
                Flog.w("DeviceInfoBridge", "[asset]" + path + " not exists");
            }
        } catch (IOException e) {
            // AssetManager.open reports a missing entry with an IOException, so this branch is the
            // usual not-found path and leaves assetsExist false.
            Flog.w("DeviceInfoBridge", "[asset]" + path + " not exists");
        } finally {
            // The stream is opened only to test existence, so once opened it is closed here
            // whether or not an exception occurred.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return assetsExist;
    }

    /**
     * 返回文件是否存在
     *
     * @param params
     *      {
     *          "filePath" : "/storage/emulated/0/Android/data/com.smile.gifmaker/files/Movies/customwallpaper.jpg "
     *      }
     * @return 是否存在
     */
    public boolean fileIsExist(JSONObject params) {
        boolean exist = false;
        String filePath = params.optString("filePath", "");
        // An empty or missing filePath returns false without touching the file system.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            // File.exists is also true for a directory at that path, not only for a regular file.
            exist = file.exists();
        }
        return exist;
    }

}
