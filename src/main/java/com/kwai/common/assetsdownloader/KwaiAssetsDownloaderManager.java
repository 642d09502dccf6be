/*
 * Singleton front end for on-demand asset downloads. The single instance is created on first
 * getInstance. It starts a KwaiAssetsDownloadTask right away if privacy consent is already given,
 * or otherwise registers to start it when the user agrees; until the task exists, most methods log
 * and return false, 0 or an error result. Paths come from an AssetsDownloaderConfig built lazily
 * under the app's files directory. Progress compares finished files on disk plus the task's
 * in-flight bytes against the task's total size. getDownloadAssetPath blocks the calling thread
 * until the task reports back, while getDownloadAssetPathAsync returns at once.
 */
package com.kwai.common.assetsdownloader;

import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.GlobalData;
import com.kwai.common.assetsdownloader.bean.KwaiDownloadResultBean;
import com.kwai.common.assetsdownloader.listener.IKwaiAssetDownloadGlobalListener;
import com.kwai.common.assetsdownloader.listener.IKwaiAssetDownloader;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.utils.FileUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 资源下载初始化
 */
public class KwaiAssetsDownloaderManager {


    public static final String TAG = "KwaiAssetsDownloaderManager";

    private static final String ASSET_PACKAGE_ID_FILE = "allin_asset_package_id.txt";

    /**
     * 资源下载控制管理类
     */
    private KwaiAssetsDownloadTask downloadTask;
    /**
     * 资源下载管理者配置信息
     */
    private AssetsDownloaderConfig defaultConfig;
    /**
     * 资源下载进度监听
     */
    private IKwaiAssetDownloadGlobalListener globalListener;
    /**
     * Cached package id. Empty means not read yet, so an empty result from the asset file is read
     * again on every call.
     */
    private String assetPackageId = "";

    /**
     * 计算文件夹的大小
     * @param pFile
     * @return
     */
    private long getFolderSize(File pFile) {
        long size = 0;
        File[] files = pFile.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    if (!file.getName().endsWith(".temp")) {
                        size += file.length();
                    }
                } else {
                    size += getFolderSize(file);
                }
            }
        }
        return size;
    }

    /**
     * 获取 {@link KwaiAssetsDownloaderManager}  实例
     * @return
     */
    public static KwaiAssetsDownloaderManager getInstance() {
        return AssetsHolder.INSTANCE;
    }

    /**
     * 读取文件内容
     * @return
     */
    private String readAssetPackageId() {
        return FileUtil.readAssetFileToString(ASSET_PACKAGE_ID_FILE);
    }

    /**
     * 开启下载
     */
    private void start() {
        // Only the first call creates and starts the task; later calls do nothing.
        if (this.downloadTask == null) {
            this.downloadTask = new KwaiAssetsDownloadTask() {
                protected void onLooperPrepared() {
                    super.onLooperPrepared();
                }
            };
            this.downloadTask.start();
        }
    }

    /**
     * 暂停下载
     * @return 调用成功：true 调用失败：false 原因：downloadTask 未初始化
     */
    public boolean closeDownload() {
        log("closeDownload");
        if (this.downloadTask == null) {
            log("closeDownload downloadTask is null, please init first");
            return false;
        }
        this.downloadTask.pauseDownloadTask();
        return true;
    }

    /**
     * 全量下载
     * @return 调用成功：true 调用失败：false 原因：downloadTask 未初始化
     */
    public boolean downloadFullResource() {
        log("downloadFullResource");
        if (this.downloadTask == null) {
            log("downloadFullResource downloadTask is null, please init first");
            return false;
        }
        this.downloadTask.downloadFullResource();
        return true;
    }

    /**
     * 获取某个资源的全路径。注意，路径调用都是相对路径，相对于getResCachePath的路径，类似Allin/asset/abc.wav的样式
     * @param fileName
     * @return
     */
    protected String getAssetFilePath(String fileName) {
        // Goes through the singleton's config, so the path is always under the lazily built root.
        return getInstance().getAssetsDownloaderConfig().getAssetDownloadPath(fileName);
    }

    public String getAssetPackageId() {
        if (!TextUtils.isEmpty(assetPackageId)) {
            return assetPackageId;
        }
        assetPackageId = readAssetPackageId();
        return assetPackageId;
    }

    protected AssetsDownloaderConfig getAssetsDownloaderConfig() {
        if (this.defaultConfig == null) {
            // Defaults are 3 retries, 3 for max task count, and the app's internal files directory
            // as base. That gives an asset root of <filesDir>/allinsdk/assetDownload.
            this.defaultConfig = new AssetsDownloaderConfig.Builder().setRetryTimes(3).setMaxTaskCount(3).setDownloadPath(GlobalData.getContext().getFilesDir().getAbsolutePath()).build();
        }
        return this.defaultConfig;
    }

    public int getBackgroundDownloadProgress() {
        long totalSize = getTotalSize();
        long downloadSize = getDownloadSize();
        // A zero total returns 0, so no NaN or infinite ratio is computed.
        if (totalSize == 0) {
            return 0;
        }
        // Example: 30 MB on disk of 120 MB total gives 25. The result is clamped to 100 because
        // on-disk plus in-flight bytes can exceed the total. The cast truncates, so 99.9 reports
        // 99.
        return (int) Math.min((((float) downloadSize) / ((float) totalSize)) * 100.0f, 100.0f);
    }

    /**
     * 获取下载结果：路径 可能为空或者资源不存在，结果都在KwaiDownloadResultBean
     * @param fileName
     * @return
     */
    public KwaiDownloadResultBean getDownloadAssetPath(String fileName) {
        Flog.d(TAG, String.format("getDownloadAsset: fileName:%s ", new Object[]{fileName}));
        if (this.downloadTask == null) {
            log("downloadTask is null, please init first");
            return new KwaiDownloadResultBean(KwaiAssetsDownloaderConstant.CODE_ERROR_DOWNLOAD_ERROR, "downloadTask is null, please init first");
        }
        // A file already on disk is returned without asking the task.
        boolean assetFileExits = getInstance().isAssetFileExits(fileName);
        final KwaiDownloadResultBean resultBean = new KwaiDownloadResultBean(KwaiAssetsDownloaderConstant.CODE_ERROR_DOWNLOAD_ERROR, "unknown");
        if (assetFileExits) {
            resultBean.setDownloadResult(KwaiAssetsDownloaderConstant.CODE_SUCCESS, "success", getAssetFilePath(fileName));
        } else {
            try {
                // The caller's own Thread object serves as the monitor. Each callback locks it,
                // sets the result and calls notifyAll.
                final Thread gameThread = Thread.currentThread();
                // Set inside the lock by either callback. It is checked before waiting, so a
                // callback that finished before this thread took the lock, or ran synchronously
                // inside getDownloadAsset, does not leave the thread waiting for a notify that
                // already happened.
                final AtomicBoolean isCallback = new AtomicBoolean(false);
                this.downloadTask.getDownloadAsset(fileName, new IKwaiAssetDownloader() {

                    public void error(int errorCode, String message) {
                        synchronized (gameThread) {
                            resultBean.setDownloadResult(errorCode, message, "");
                            isCallback.set(true);
                            gameThread.notifyAll();
                            KwaiAssetsDownloaderManager.this.log("getDownloadAsset error thread:" + gameThread.getName() + " notify...");
                        }
                    }

                    public void success(String path) {
                        synchronized (gameThread) {
                            resultBean.setDownloadResult(KwaiAssetsDownloaderConstant.CODE_SUCCESS, "success", path);
                            isCallback.set(true);
                            gameThread.notifyAll();
                            KwaiAssetsDownloaderManager.this.log("getDownloadAsset success thread:" + gameThread.getName() + "  notify...");
                        }
                    }


                });
                synchronized (gameThread) {
                    if (!isCallback.get()) {
                        log("getDownloadAsset thread:" + gameThread.getName() + " wait...");
                        // wait releases the monitor so a callback can acquire it. An
                        // InterruptedException lands in the catch below, and the method returns
                        // whatever result has been set so far.
                        gameThread.wait();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Re-checks the disk after the wait or an exception. If the file now exists, success
        // overrides any error the callback reported.
        if (getInstance().isAssetFileExits(fileName)) {
            resultBean.setDownloadResult(KwaiAssetsDownloaderConstant.CODE_SUCCESS, "success", getAssetFilePath(fileName));
        }
        return resultBean;
    }

    /**
     * 异步获取下载结果：路径 可能为空或者资源不存在，结果都在KwaiDownloadResultBean
     * @param fileName
     * @param listener
     */
    public void getDownloadAssetPathAsync(String fileName, IKwaiAssetDownloader listener) {
        Flog.d(TAG, String.format("getDownloadAssetAsync: fileName:%s ", new Object[]{fileName}));
        if (this.downloadTask == null) {
            log("downloadTask is null, please init first");
            return;
        }
        // Results reach the listener only through the task, so if the task has not started yet the
        // listener is never called.
        this.downloadTask.getDownloadAsset(fileName, listener);
    }

    public int getDownloadFileCount() {
        KwaiAssetsDownloadTask kwaiAssetsDownloadTask = this.downloadTask;
        if (kwaiAssetsDownloadTask != null) {
            return kwaiAssetsDownloadTask.getDownloadFileCount();
        }
        return 0;
    }

    public long getDownloadSize() {
        try {
            long fileSize = getFolderSize(new File(getResCachePath()));
            KwaiAssetsDownloadTask kwaiAssetsDownloadTask = this.downloadTask;
            // In-flight bytes are added to completed ones. Any exception while measuring returns
            // 0.
            return kwaiAssetsDownloadTask == null ? fileSize : fileSize + kwaiAssetsDownloadTask.getDownloadingSize();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getDownloadStatus() {
        if (downloadTask == null) {
            log("getDownloadStatus downloadTask is null, please init first");
            // 0 equals STATUS_UNKNOWN.
            return 0;
        }
        isDownloadFinished();
        return downloadTask.getDownloadStatus();
    }

    public IKwaiAssetDownloadGlobalListener getGlobalListener() {
        return this.globalListener;
    }

    public String getResCachePath() {
        return getAssetsDownloaderConfig().getAssetRootPath();
    }

    public int getTotalFileCount() {
        KwaiAssetsDownloadTask kwaiAssetsDownloadTask = this.downloadTask;
        if (kwaiAssetsDownloadTask != null) {
            return kwaiAssetsDownloadTask.getTotalFileCount();
        }
        return 0;
    }

    public long getTotalSize() {
        KwaiAssetsDownloadTask kwaiAssetsDownloadTask = this.downloadTask;
        if (kwaiAssetsDownloadTask != null) {
            return kwaiAssetsDownloadTask.getTotalSize();
        }
        log("getTotalSize downloadTask is null, please init first");
        return 0;
    }

    public boolean isAssetFileExits(String fileName) {
        try {
            // Checks existence only, not size or MD5.
            return new File(getAssetFilePath(fileName)).exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isDownloadFinished() {
        if (downloadTask == null) {
            log("isDownloadFinished downloadTask is null, please init first");
            return false;
        }
        return downloadTask.isDownloadFinished();
    }

    public boolean isSplitPackage() {
        log("isSplitPackage:" + getAssetPackageId());
        // A non-empty package id in the assets marks a split package. The id is read and cached on
        // first use.
        return !TextUtils.isEmpty(getAssetPackageId());
    }

    public void log(String str) {
        Flog.d(TAG, str);
    }

    public void logDebug(String tag, String msg) {
        // Level 3 is Log.DEBUG, so these messages appear only when debug logging is enabled for
        // the "All_" tag.
        if (Log.isLoggable("All_", 3)) {
            Flog.d(tag, msg);
        }
    }

    public boolean openDownload() {
        log("openDownload");
        if (this.downloadTask == null) {
            log("openDownload downloadTask is null, please init first");
            return false;
        }
        // Resumes after closeDownload, which only pauses the task.
        this.downloadTask.restartDownloadTask();
        return true;
    }

    public void setAssetDownloadGlobalListener(IKwaiAssetDownloadGlobalListener listener) {
        globalListener = listener;
    }

    public boolean setCustomBackground(String path) {
        log("setCustomBackground:" + path);
        // Stores the path in the shared config even before the task exists, and always returns
        // true.
        getAssetsDownloaderConfig().setCustomBackgroundPath(path);
        return true;
    }

    public boolean setResExtracting(String path) {
        path.equals(getResCachePath());
        return true;
    }

    private KwaiAssetsDownloaderManager() {
        // Decided once, at construction. If consent comes later, start runs from the agree
        // listener instead.
        if (PermissionRemindManager.isPrivacyEnable()) {
            start();
        } else {
            PermissionRemindManager.getInstance().setPrivacyAgreeListener(new PermissionRemindManager.PermissionAgreeClickListener() {
                public void onAgree() {
                    KwaiAssetsDownloaderManager.this.start();
                }
            });
        }
    }

    private static class AssetsHolder {
        /**
         * The instance is created when AssetsHolder is first initialized, which happens on the
         * first getInstance call. Class initialization guarantees that creation happens only once.
         */
        private static KwaiAssetsDownloaderManager INSTANCE = new KwaiAssetsDownloaderManager();

        private AssetsHolder() {
        }
    }
}
