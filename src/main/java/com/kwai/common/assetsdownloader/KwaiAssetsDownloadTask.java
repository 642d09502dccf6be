/*
 * Downloads a package's asset files in the background on its own looper thread, and checks each
 * finished file against the MD5 from the server's file list. Once the looper is ready it requests
 * the file list, retrying and falling back to a cached copy of the list. It then runs up to a
 * configured number of parallel "auto" downloads, and each one refills its slot when it ends.
 * Callers can ask for a single file through getDownloadAsset or doSingleDownload, which pauses all
 * auto downloads, runs that file with a progress view and then resumes the newest pending single
 * request or the auto downloads. Download callbacks are reposted to the worker handler, so the
 * lists, map and counters are mostly touched from that thread, and progress, errors and completion
 * go to the manager's global listener.
 */
package com.kwai.common.assetsdownloader;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.kwai.common.GlobalData;
import com.kwai.common.assetsdownloader.bean.KwaiAssetFileBean;
import com.kwai.common.assetsdownloader.bean.KwaiAssetsResponseBean;
import com.kwai.common.assetsdownloader.download.KwaiFileDownloaderProxy;
import com.kwai.common.assetsdownloader.download.proxy.KwaiBaseDownloadProxyTask;
import com.kwai.common.assetsdownloader.listener.IKwaiAssetDownloadGlobalListener;
import com.kwai.common.assetsdownloader.listener.IKwaiAssetDownloader;
import com.kwai.common.assetsdownloader.listener.IKwaiFileDownloadListener;
import com.kwai.common.assetsdownloader.request.IKwaiAssetsDownloaderRequest;
import com.kwai.common.assetsdownloader.view.KwaiDownloadProcessView;
import com.kwai.common.assetsdownloader.view.KwaiDownloadRemindView;
import com.kwai.common.internal.gson.Gson;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.FileUtil;
import com.kwai.common.utils.MD5Utils;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.ThreadUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs as a HandlerThread so that all queued work shares one looper. mWorkHandler stays null until
 * onLooperPrepared runs, so the thread must be started before any public method that posts to it.
 */
public class KwaiAssetsDownloadTask extends HandlerThread implements Handler.Callback {

    /**
     * Set to downloading when any task starts, to paused by pauseDownloadTask, and to finished by
     * globalFinishCallback or isDownloadFinished. Read through getDownloadStatus.
     */
    private int downloadStatus = KwaiAssetsDownloaderConstant.STATUS_UNKNOWN;
    /**
     * Files from the server list or the cached list, in list order. Auto downloads, counts and
     * lookups walk it, and only parseAssetListFile appends to it.
     */
    private List<KwaiAssetFileBean> assetFileBeanList = new LinkedList<>();
    /**
     * In-flight auto tasks. Its size is compared with the configured maximum task count. Each task
     * removes itself on completion or error, and pauseDownloadTask empties the whole list.
     */
    private List<KwaiBaseDownloadProxyTask> autoDownloadTaskList = new LinkedList<>();
    /**
     * Pending single-file requests with their callbacks. Insertion order matters:
     * nextSingleDownload resumes the last key, so the most recently added request that is still
     * pending runs next. A file requested again keeps its first position, because it is only put
     * when absent.
     */
    private LinkedHashMap<KwaiAssetFileBean, IKwaiAssetDownloader> singleDownloadBeanMap = new LinkedHashMap<>();
    /**
     * The single-file task now running, or null. getDownloadingSize counts its bytes, and
     * pauseDownloadTask pauses and clears it.
     */
    private KwaiBaseDownloadProxyTask singleDownloadTaskDownloading;
    /**
     * Set only while downloadFullResource's progress view is shown. download forwards every task
     * event to it after the per-call listener.
     */
    private IKwaiFileDownloadListener downloadFullResourceListener;
    private String assetPackageId;
    /**
     * Created on this thread's looper in onLooperPrepared. Every download callback and public
     * entry point posts through it.
     */
    private Handler mWorkHandler;
    /**
     * Sum of getFileSize over the file list, added up in parseAssetListFile. Used as the
     * denominator of total progress.
     */
    private long getTotalSize;
    /**
     * Index of the last file an auto download was started for. Completions refill from here, so
     * undone files before it are only picked up again by a scan that starts at 0.
     */
    private int autoDownloadIndex;

    public KwaiAssetsDownloadTask() {
        super("kwai_assets_download_task");
    }

    /**
     * 历史下载的文件校验Md5
     */
    private void checkDownloadFileMd5(KwaiAssetsResponseBean assetsResponseBean, String cacheFileListData) {
        // For each file in the new list that already exists on disk, finds the entry with the same
        // filename in the cached list's "data" array. If the new MD5 differs from the cached one,
        // the local file is deleted so it will be downloaded again. Files without a cached entry
        // are kept. An empty cache or one with no array skips the check, and any parsing error
        // ends the whole check without deleting further files.
        try {
            if (TextUtils.isEmpty(cacheFileListData)) {
                return;
            }

            JSONObject jsonObject = new JSONObject(cacheFileListData);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray == null) {
                return;
            }

            List<KwaiAssetFileBean> list = assetsResponseBean.getData();
            for (KwaiAssetFileBean assetFileBean : list) {
                String fileName = assetFileBean.getFilename();
                String downloadPath = KwaiAssetsDownloaderManager.getInstance().getAssetsDownloaderConfig().getAssetDownloadPath(fileName);
                File file = new File(downloadPath);
                if (file.exists()) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        String itemFileName = item.optString("filename");
                        if (fileName.equals(itemFileName)) {
                            String md5 = item.optString("md5", "");
                            if (!assetFileBean.getMd5().equals(md5)) {// md5不一致，重新下载
                                file.delete();
                                KwaiAssetsDownloaderManager.getInstance().log("校验缓存文件Md5: delete:" + fileName);
                            }
                            // Only the first cached entry with this filename is compared.
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自动下载分包资源
     *
     * @param assetFileBean 文件
     * @param retryTimes    重试次数
     */
    private void doAutoDownload(KwaiAssetFileBean assetFileBean, int retryTimes) {
        // Retry flow with a configured limit of 3: attempts run with retryTimes 0 to 3, and the
        // error after the fourth attempt calls here with 4, which gives the file up. The bean
        // keeps retryTimes 3, and startAutoDownload needs a count below the limit, so the file is
        // not picked again.
        AssetsDownloaderConfig assetsDownloaderConfig = KwaiAssetsDownloaderManager.getInstance().getAssetsDownloaderConfig();
        if (retryTimes > assetsDownloaderConfig.getRetryTimes()) {
            KwaiAssetsDownloaderManager.getInstance().log("超过重试次数，继续后面下载任务：url:" + assetFileBean.getDownloadUrl());

            // 继续下一个下载任务
            startAutoDownload(autoDownloadIndex);
            return;
        }

        // Completion frees a slot by removing the task and then rescans. An error also removes the
        // task before retrying, so the retry's new task takes its place in the list.
        KwaiBaseDownloadProxyTask task = download(assetFileBean, retryTimes, new IKwaiFileDownloadListener() {
            @Override
            public void completed(KwaiBaseDownloadProxyTask baseDownloadTask) {
                autoDownloadTaskList.remove(baseDownloadTask);
                startAutoDownload(autoDownloadIndex);
            }

            @Override
            public void error(KwaiBaseDownloadProxyTask baseDownloadTask, int errorCode, String msg) {
                autoDownloadTaskList.remove(baseDownloadTask);

                // 重试当前下载任务
                doAutoDownload(assetFileBean, retryTimes + 1);
            }

            @Override
            public void paused(KwaiBaseDownloadProxyTask baseDownloadTask, int soFarBytes, int totalBytes) {

            }

            @Override
            public void progress(KwaiBaseDownloadProxyTask baseDownloadTask, int soFarBytes, int totalBytes) {

            }
        });
        // Added after start returns. Callbacks are posted to the worker handler, which is the
        // thread running this method, so they run only after the task is listed.
        autoDownloadTaskList.add(task);
    }

    /**
     * Starts one file download to the configured path for its filename, records the attempt number
     * on the bean and returns the task. Every event from the downloader is reposted to the worker
     * handler and delivered first to the per-call listener, then to downloadFullResourceListener,
     * then to the global listener.
     */
    private KwaiBaseDownloadProxyTask download(KwaiAssetFileBean assetFileBean, int retryTimes, IKwaiFileDownloadListener downloadListener) {
        final String downloadUrl = assetFileBean.getDownloadUrl();
        // Stored on the bean so that startAutoDownload and isDownloadFinished can tell when a file
        // has used up its retries.
        assetFileBean.setRetryTimes(retryTimes);
        KwaiAssetsDownloaderManager.getInstance().log(String.format("start download downloadUrl:%s retryTimes %s", downloadUrl, retryTimes));

        KwaiBaseDownloadProxyTask task = KwaiFileDownloaderProxy.getTask();
        final String downloadFilePath = KwaiAssetsDownloaderManager.getInstance().getAssetsDownloaderConfig().getAssetDownloadPath(assetFileBean.getFilename());
        task.start(downloadUrl, downloadFilePath, new IKwaiFileDownloadListener() {
            @Override
            public void completed(KwaiBaseDownloadProxyTask baseDownloadTask) {
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A missing file, a digest exception, or an empty or different MD5 all
                        // leave this false, and the caller then gets an MD5 error instead of a
                        // completion. A mismatched file is also deleted, so a retry starts from
                        // nothing.
                        boolean md5CheckSucc = false;
                        try {
                            File file = new File(downloadFilePath);
                            if (file.exists()) {
                                String md5 = MD5Utils.toHexString(MD5Utils.getFileMD5Digest(file));
                                if (TextUtils.isEmpty(md5) || !md5.equals(assetFileBean.getMd5())) {
                                    KwaiAssetsDownloaderManager.getInstance().log(String.format("md5校验失败: url: %s", downloadUrl));
                                    file.delete();
                                } else {
                                    md5CheckSucc = true;
                                    KwaiAssetsDownloaderManager.getInstance().log(String.format("download completed downloadUrl:%s", downloadUrl));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (downloadListener != null) {
                            if (md5CheckSucc) {
                                downloadListener.completed(baseDownloadTask);
                            } else {
                                downloadListener.error(baseDownloadTask, KwaiAssetsDownloaderConstant.CODE_ERROR_DOWNLOAD_MD5_ERROR, "md5 check fail");
                            }
                        }

                        // downloadFullResourceListener is told of completion whether or not the
                        // MD5 check passed.
                        if (downloadFullResourceListener != null) {
                            downloadFullResourceListener.completed(task);
                        }
                        // Passing the bytes so far as both values reports the finished file at
                        // full progress, for example 2048 of 2048.
                        globalProcessCallback(baseDownloadTask, baseDownloadTask.getSoFarBytes(), baseDownloadTask.getSoFarBytes());
                        globalTotalFileProcessCallback();
                    }
                });
            }

            @Override
            public void error(KwaiBaseDownloadProxyTask baseDownloadTask, int errorCode, String msg) {
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadListener != null) {
                            downloadListener.error(baseDownloadTask, errorCode, msg);
                        }

                        if (downloadFullResourceListener != null) {
                            downloadFullResourceListener.error(baseDownloadTask, errorCode, msg);
                        }

                        // The global listener gets the downloader's own error here. MD5 failures
                        // reach only the per-call listener above.
                        globalErrorCallback(errorCode, msg);
                    }
                });
            }

            @Override
            public void paused(KwaiBaseDownloadProxyTask baseDownloadTask, int soFarBytes, int totalBytes) {
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadListener != null) {
                            downloadListener.paused(baseDownloadTask, soFarBytes, totalBytes);
                        }

                        if (downloadFullResourceListener != null) {
                            downloadFullResourceListener.paused(baseDownloadTask, soFarBytes, totalBytes);
                        }
                    }
                });
            }

            @Override
            public void progress(KwaiBaseDownloadProxyTask baseDownloadTask, int soFarBytes, int totalBytes) {
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadListener != null) {
                            downloadListener.progress(task, soFarBytes, totalBytes);
                        }

                        if (downloadFullResourceListener != null) {
                            downloadFullResourceListener.progress(task, soFarBytes, totalBytes);
                        }

                        globalProcessCallback(baseDownloadTask, soFarBytes, totalBytes);
                    }
                });
            }
        });
        // Set after every start, including retries and single downloads, so any running task marks
        // the whole downloader as downloading.
        downloadStatus = KwaiAssetsDownloaderConstant.STATUS_DOWNLOADING;
        return task;
    }

    private void globalErrorCallback(int errorCode, String msg) {
        IKwaiAssetDownloadGlobalListener globalListener = KwaiAssetsDownloaderManager.getInstance().getGlobalListener();
        if (globalListener != null) {
            globalListener.onError(errorCode, msg);
        }
    }

    /**
     * The status is marked finished before the listener is notified, so a listener that reads
     * getDownloadStatus sees the final state.
     */
    private void globalFinishCallback() {
        KwaiAssetsDownloaderManager.getInstance().log("assets download complete......");
        IKwaiAssetDownloadGlobalListener globalListener = KwaiAssetsDownloaderManager.getInstance().getGlobalListener();
        downloadStatus = KwaiAssetsDownloaderConstant.STATUS_FINISH;
        if (globalListener != null) {
            globalListener.onFinish();
        }
    }

    /**
     * Reports one file's progress by URL, and overall progress as the manager's downloaded byte
     * count over getTotalSize.
     */
    private void globalProcessCallback(KwaiBaseDownloadProxyTask baseDownloadTask, long soFarBytes, long totalBytes) {
        IKwaiAssetDownloadGlobalListener globalListener = KwaiAssetsDownloaderManager.getInstance().getGlobalListener();
        if (globalListener != null) {
            globalListener.onItemFileProgress(baseDownloadTask.getDownloadUrl(), soFarBytes, totalBytes);
            globalListener.onTotalProgress(KwaiAssetsDownloaderManager.getInstance().getDownloadSize(), getTotalSize);
        }
    }

    /**
     * Reports files whose isDownload is true over the list size, for example 3 of 10. Called only
     * when a download completes.
     */
    private void globalTotalFileProcessCallback() {
        IKwaiAssetDownloadGlobalListener globalListener = KwaiAssetsDownloaderManager.getInstance().getGlobalListener();
        if (globalListener != null) {
            globalListener.onTotalFileProgress(getDownloadFileCount(), getTotalFileCount());
        }
    }

    /**
     * Ends the current single request and picks the next one. It removes the given bean (null
     * removes nothing), then resumes the last entry of singleDownloadBeanMap with a fresh retry
     * count. If nothing is pending, it restarts auto downloads from index 0. For example, with A,
     * B and C pending and C completing, B runs next.
     */
    private void nextSingleDownload(KwaiAssetFileBean assetFileBean) {
        singleDownloadTaskDownloading = null;
        if (assetFileBean != null) {
            singleDownloadBeanMap.remove(assetFileBean);
        }

        if (singleDownloadBeanMap != null && !singleDownloadBeanMap.isEmpty()) {
            KwaiAssetFileBean lastBean = null;
            // LinkedHashMap gives no direct access to its last key, so the loop walks all keys and
            // keeps the final one.
            Iterator<KwaiAssetFileBean> iterator = singleDownloadBeanMap.keySet().iterator();
            while (iterator.hasNext()) {
                lastBean = iterator.next();
            }

            IKwaiAssetDownloader downloader = singleDownloadBeanMap.get(lastBean);
            doSingleDownload(lastBean, 0, downloader);
        } else {
            startAutoDownload(0);
        }
    }

    /**
     * 请求结果数据解析规则如下：
     * 1.有服务器数据则以服务器数据为准
     * 2.无服务器数据则读本地缓存
     * <p>
     * 3.比较服务器和历史下载的文件列表Md5是否一致，不一致删除已下载文件
     */
    private void parseAssetListFile(KwaiAssetsResponseBean remoteAssetsResponseBean) {
        // Order matters: the cached list is read before requestAssetsInfo overwrites it with the
        // new response, so MD5s are compared against the previous list. With no remote response
        // the cached JSON is parsed instead. With neither, nothing is added to the list and the
        // global listener gets null.
        try {
            KwaiAssetsResponseBean assetsResponseBean;
            String assetListPath = KwaiAssetsDownloaderManager.getInstance().getAssetsDownloaderConfig().getAssetFileListPath();
            File file = new File(assetListPath);
            String cacheFileListData = "";
            if (file.exists()) {
                cacheFileListData = FileUtil.readFile(file);
            } else {
                KwaiAssetsDownloaderManager.getInstance().log("parseAssetListFile: file not exists ...");
            }

            if (remoteAssetsResponseBean != null) {
                assetsResponseBean = remoteAssetsResponseBean;
                checkDownloadFileMd5(remoteAssetsResponseBean, cacheFileListData);
            } else {
                if (!TextUtils.isEmpty(cacheFileListData)) {
                    assetsResponseBean = new Gson().fromJson(cacheFileListData, KwaiAssetsResponseBean.class);
                } else {
                    assetsResponseBean = null;
                }
            }

            if (assetsResponseBean != null) {
                assetFileBeanList.addAll(assetsResponseBean.getData());
            }
            if (KwaiAssetsDownloaderManager.getInstance().getGlobalListener() != null) {
                KwaiAssetsDownloaderManager.getInstance().getGlobalListener().onNeedDownloadFiles(assetsResponseBean);
            }

            final int listSize = assetFileBeanList.size();
            // Held in an AtomicInteger so the click listener below, an inner class, can read a
            // value the loop reassigns. It starts at the list size and becomes the index of the
            // first file not yet downloaded. For example, with 5 files where the first three are
            // done it is 3. If all 5 are done it stays 5 and the finish callback runs.
            AtomicInteger startIndex = new AtomicInteger(listSize);
            for (int i = 0; i < assetFileBeanList.size(); i++) {
                KwaiAssetFileBean assetFileBean = assetFileBeanList.get(i);
                if (!assetFileBean.isDownload()) {
                    startIndex.set(i);
                    break;
                }
            }

            // 统计总共所有文件的大小
            for (int i = 0; i < assetFileBeanList.size(); i++) {
                KwaiAssetFileBean assetFileBean = assetFileBeanList.get(i);
                // Files already downloaded are included, so the total covers the whole package.
                getTotalSize += assetFileBean.getFileSize();
            }

            KwaiAssetsDownloaderManager.getInstance().log(String.format("parseAssetListFile: listSize: %s startIndex:%s downloadSize: %s",
                    listSize, startIndex, getTotalSize));
            if (startIndex.get() < listSize) {
                // Off Wi-Fi, nothing starts until the user picks background download in a dialog
                // shown on the UI thread. Cancelling only logs, so files wait for a later
                // getDownloadAsset, downloadFullResource or restartDownloadTask.
                if (NetworkUtil.isWIFIConnected(GlobalData.getContext())) {
                    startAutoDownload(startIndex.get());
                } else {
                    ThreadUtil.executeUI(new Runnable() {
                        @Override
                        public void run() {
                            showWifiRemindDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    KwaiAssetsDownloaderManager.getInstance().log("流量提醒,用户取消下载");
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    // startAutoDownload posts to the worker handler, so calling it
                                    // from this UI-thread click still runs the scan on the worker.
                                    startAutoDownload(startIndex.get());
                                }
                            });
                        }
                    });
                }
            } else {
                globalFinishCallback();
            }
        } catch (Exception e) {
            e.printStackTrace();
            KwaiAssetsDownloaderManager.getInstance().log("parseAssetListFile: " + e.getMessage());
        }
    }

    /**
     * Fetches the file list for the app id and assetPackageId, and retries on a failure or an
     * unsuccessful result. With a configured limit of 2 it tries with counts 0, 1 and 2. The call
     * with 3 gives up and parses the cached list through parseAssetListFile(null).
     */
    private void requestAssetsInfo(final int retryTimes) {
        KwaiAssetsDownloaderManager.getInstance().log(String.format("requestAssetsInfo: asset package id:%s", assetPackageId));
        if (retryTimes > 0) {
            KwaiAssetsDownloaderManager.getInstance().log("requestAssetsInfo: retryTimes: " + retryTimes);
        }

        if (retryTimes > KwaiAssetsDownloaderManager.getInstance().getAssetsDownloaderConfig().getRetryTimes()) {
            parseAssetListFile(null);
            return;
        }

        KwaiHttp.ins()
                .create(IKwaiAssetsDownloaderRequest.class)
                .requestAssets(DataUtil.getAppId(), assetPackageId)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<KwaiAssetsResponseBean>() {
                    @Override
                    public void onFailure(final Exception exception) {
                        // Network callbacks are moved onto the worker handler, so retries and
                        // parsing run on the same thread as the download state.
                        mWorkHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                KwaiAssetsDownloaderManager.getInstance().log("requestAssetsInfo onFailure: " + exception.getMessage());
                                requestAssetsInfo(retryTimes + 1);
                            }
                        });
                    }

                    @Override
                    public void onResponse(final KwaiAssetsResponseBean result) {
                        mWorkHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                KwaiAssetsDownloaderManager.getInstance().log("requestAssetsInfo onResponse: " + result.getResult());
                                // An empty data list is only logged. Parsing continues, and with
                                // an empty file list it ends in the finish callback.
                                if (result.getData().isEmpty()) {
                                    KwaiAssetsDownloaderManager.getInstance().log("分包资源为空......");
                                }
                                if (result.isSuccess()) {
                                    parseAssetListFile(result);
                                    // Saved after parsing, so parseAssetListFile compared against
                                    // the previous cached list. The saved JSON becomes the
                                    // fallback when a later request gives up.
                                    String assetListPath = KwaiAssetsDownloaderManager.getInstance().getAssetsDownloaderConfig().getAssetFileListPath();
                                    FileUtil.saveFile(result.getOriginJSON(), assetListPath);
                                } else {
                                    // 重试
                                    requestAssetsInfo(retryTimes + 1);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Shows the mobile-data reminder with a cancel button and a background-download button, each
     * wired to the given listener.
     */
    private void showWifiRemindDialog(View.OnClickListener cancelListener, View.OnClickListener backgroundListener) {
        KwaiDownloadRemindView.showRemindView("流量提醒", "游戏需要下载资源，检查到您没有使用WIFI网络，建议您回到WIFI环境边玩儿边下载更畅快，当然不下载也可以先进入游戏体验",
                "以后再说", cancelListener,
                "后台下载", backgroundListener);
    }

    /**
     * Refills auto download slots on the worker thread. Scanning from startIndex, it skips files
     * already downloaded, files whose retry count has reached the limit, and files whose URL is
     * already in flight. It starts the rest until the number of in-flight tasks reaches the
     * configured maximum. For example, with a maximum of 3, two tasks running and files 4 to 9
     * undone, it starts file 4 and then stops at file 5, since the list now holds 3.
     */
    private void startAutoDownload(final int startIndex) {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                KwaiAssetsDownloaderManager.getInstance().log("auto download index:" + startIndex);
                AssetsDownloaderConfig assetsDownloaderConfig = KwaiAssetsDownloaderManager.getInstance().getAssetsDownloaderConfig();
                for (int i = startIndex; i < assetFileBeanList.size(); i++) {
                    KwaiAssetFileBean assetFileBean = assetFileBeanList.get(i);
                    if (!assetFileBean.isDownload() && assetFileBean.getRetryTimes() < assetsDownloaderConfig.getRetryTimes()) {
                        boolean isDownloadTask = false;
                        Iterator<KwaiBaseDownloadProxyTask> iterator = autoDownloadTaskList.iterator();
                        while (iterator.hasNext()) {
                            KwaiBaseDownloadProxyTask task = iterator.next();
                            if (task.getDownloadUrl().equals(assetFileBean.getDownloadUrl())) {
                                isDownloadTask = true;
                                break;
                            }
                        }

                        if (!isDownloadTask) {
                            if (autoDownloadTaskList.size() < KwaiAssetsDownloaderManager.getInstance().getAssetsDownloaderConfig().getMaxTaskCount()) {
                                doAutoDownload(assetFileBean, 0);
                                // Records the last started index, so completions refill from here
                                // instead of rescanning from 0.
                                autoDownloadIndex = i;
                            } else {
                                // 当前下载任务数量达到上限，跳出
                                break;
                            }
                        }
                    }
                }

                // 防止出现下完后，没有调用下载完成回调
                int taskSize = autoDownloadTaskList.size();
                KwaiAssetsDownloaderManager.getInstance().log("autoDownloadTaskList size:" + taskSize);
                // If nothing is in flight after the scan, every file from startIndex onward is
                // downloaded or out of retries, so the package is reported finished.
                if (autoDownloadTaskList.isEmpty()) {
                    globalFinishCallback();
                }
            }
        });
    }

    /**
     * Reads the package id from the manager and requests the file list. With an empty id nothing
     * is downloaded and no listener is called.
     */
    private void startTask() {
        assetPackageId = getAssetPackageId();

        KwaiAssetsDownloaderManager.getInstance().log("initConfig assetPackageId: " + assetPackageId);
        if (TextUtils.isEmpty(assetPackageId)) {
            return;
        }
        requestAssetsInfo(0);
    }

    /**
     * Downloads one file in the foreground. It posts to the worker, pauses every auto and single
     * task, shows the progress view for this file and starts it with retries while the view
     * follows its progress. Completion or final failure hands off to nextSingleDownload, which
     * resumes other pending requests or the auto downloads.
     */
    public void doSingleDownload(final KwaiAssetFileBean assetFileBean, final int retryTimes, final IKwaiAssetDownloader assetDownloader) {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                // Pausing first leaves this file as the only running download. A paused single
                // task keeps its map entry, so nextSingleDownload can resume it later.
                pauseDownloadTask();
                KwaiDownloadProcessView.showProcessView(assetFileBean);

                final AssetsDownloaderConfig assetsDownloaderConfig = KwaiAssetsDownloaderManager.getInstance().getAssetsDownloaderConfig();
                IKwaiFileDownloadListener downloadListener = new IKwaiFileDownloadListener() {
                    @Override
                    public void completed(KwaiBaseDownloadProxyTask baseDownloadTask) {
                        nextSingleDownload(assetFileBean);
                        KwaiDownloadProcessView.dismissProcessView();
                        if (assetDownloader != null) {
                            assetDownloader.success(KwaiAssetsDownloaderManager.getInstance().getAssetFilePath(assetFileBean.getFilename()));
                        }
                    }

                    @Override
                    public void error(KwaiBaseDownloadProxyTask baseDownloadTask, int errorCode, String msg) {
                        // With a limit of 2 the file is tried with counts 0, 1 and 2, and the
                        // error at count 2 is final.
                        if (retryTimes < assetsDownloaderConfig.getRetryTimes()) {
                            // 重试当前下载任务
                            doSingleDownload(assetFileBean, retryTimes + 1, assetDownloader);
                        } else {
                            KwaiDownloadProcessView.dismissProcessView();
                            nextSingleDownload(assetFileBean);

                            if (assetDownloader != null) {
                                assetDownloader.error(errorCode, msg);
                            }
                        }
                    }

                    @Override
                    public void paused(KwaiBaseDownloadProxyTask baseDownloadTask, int soFarBytes, int totalBytes) {
                        // A pause comes from another request or downloadFullResource calling
                        // pauseDownloadTask. The caller gets a pause error, but the entry stays
                        // queued so it can be resumed later.
                        KwaiDownloadProcessView.dismissProcessView();
                        if (assetDownloader != null) {
                            assetDownloader.error(KwaiAssetsDownloaderConstant.CODE_ERROR_DOWNLOAD_PAUSE, "download pause:" + baseDownloadTask.getDownloadUrl());
                        }
                    }

                    @Override
                    public void progress(KwaiBaseDownloadProxyTask baseDownloadTask, int soFarBytes, int totalBytes) {
                        KwaiDownloadProcessView.processChange(soFarBytes, totalBytes);
                    }
                };
                KwaiBaseDownloadProxyTask task = download(assetFileBean, retryTimes, downloadListener);

                // Checking before put keeps an existing request's position and callback when the
                // same file is retried or requested again.
                if (!singleDownloadBeanMap.keySet().contains(assetFileBean)) {
                    singleDownloadBeanMap.put(assetFileBean, assetDownloader);
                    KwaiAssetsDownloaderManager.getInstance().log("doSingleDownload: add:" + assetFileBean.getDownloadUrl());
                }
                singleDownloadTaskDownloading = task;
            }
        });
    }

    /**
     * Switches to downloading every remaining file with a progress view. If files remain, it
     * pauses all tasks, queues an auto scan from index 0 and installs
     * downloadFullResourceListener. The listener is set before the posted scan runs, so it sees
     * the events of every new task. It clears itself once a completion or error leaves no auto
     * task in flight.
     */
    public void downloadFullResource() {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean downloadFinish = isDownloadFinished();
                KwaiAssetsDownloaderManager.getInstance().log("downloadFullResource: downloadFinish:" + downloadFinish);
                if (!downloadFinish) {
                    pauseDownloadTask();
                    startAutoDownload(0);
                    KwaiDownloadProcessView.showProcessView(null);

                    downloadFullResourceListener = new IKwaiFileDownloadListener() {
                        @Override
                        public void completed(KwaiBaseDownloadProxyTask baseDownloadTask) {
                            // download calls the per-call listener first, so the task that just
                            // finished has already been removed from autoDownloadTaskList here.
                            if (autoDownloadTaskList.isEmpty()) {
                                KwaiDownloadProcessView.dismissProcessView();
                                downloadFullResourceListener = null;
                            }
                        }

                        @Override
                        public void error(KwaiBaseDownloadProxyTask baseDownloadTask, int errorCode, String msg) {
                            if (autoDownloadTaskList.isEmpty()) {
                                KwaiDownloadProcessView.dismissProcessView();
                                downloadFullResourceListener = null;
                            }
                        }

                        @Override
                        public void paused(KwaiBaseDownloadProxyTask baseDownloadTask, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        public void progress(KwaiBaseDownloadProxyTask baseDownloadTask, int soFarBytes, int totalBytes) {
                            long downloadSize = KwaiAssetsDownloaderManager.getInstance().getDownloadSize();
                            // Shows package-wide progress as the manager's downloaded byte count
                            // over getTotalSize, for example 30 MB of 120 MB. The view closes when
                            // the count reaches the total.
                            KwaiDownloadProcessView.processChange(downloadSize, getTotalSize);
                            if (downloadSize >= getTotalSize) {
                                KwaiDownloadProcessView.dismissProcessView();
                            }
                        }
                    };
                }
            }
        });
    }

    public String getAssetPackageId() {
        return KwaiAssetsDownloaderManager.getInstance().getAssetPackageId();
    }

    /**
     * Looks up a file by suffix, so a caller may pass a path ending in the filename: "res/a.png"
     * matches "a.png", and the first matching entry in the list wins. An existing local file is
     * returned at once through success, and an unknown name reports a no-match error. Otherwise
     * the file is downloaded, behind a mobile-data reminder when not on Wi-Fi.
     */
    public void getDownloadAsset(final String fileName, final IKwaiAssetDownloader assetDownloader) {
        KwaiAssetFileBean fileBean = null;
        for (KwaiAssetFileBean assetFileBean : assetFileBeanList) {
            if (fileName.endsWith(assetFileBean.getFilename())) {
                fileBean = assetFileBean;
                break;
            }
        }
        if (fileBean != null) {
            final KwaiAssetFileBean finalBean = fileBean;

            // The existence check uses the filename alone, with no MD5 comparison.
            if (KwaiAssetsDownloaderManager.getInstance().isAssetFileExits(finalBean.getFilename())) {
                if (assetDownloader != null) {
                    assetDownloader.success(KwaiAssetsDownloaderManager.getInstance().getAssetFilePath(finalBean.getFilename()));
                }
            } else {
                if (NetworkUtil.isWIFIConnected(GlobalData.getContext())) {
                    doSingleDownload(finalBean, 0, assetDownloader);
                } else {
                    ThreadUtil.executeUI(new Runnable() {
                        @Override
                        public void run() {
                            showWifiRemindDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    if (assetDownloader != null) {
                                        assetDownloader.error(KwaiAssetsDownloaderConstant.CODE_ERROR_DOWNLOAD_USER_CANCEL, "user cancel");
                                    }
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    doSingleDownload(finalBean, 0, assetDownloader);
                                }
                            });
                        }
                    });
                }
            }
        } else {
            if (assetDownloader != null) {
                assetDownloader.error(KwaiAssetsDownloaderConstant.CODE_ERROR_NO_MATCH_FILE_NAME, "no match fileName:" + fileName);
            }
        }
    }

    /**
     * Counts files marked downloaded. Files that ran out of retries are not counted, unlike in
     * isDownloadFinished.
     */
    public int getDownloadFileCount() {
        int downloadFileCount = 0;
        for (int i = 0; i < assetFileBeanList.size(); i++) {
            KwaiAssetFileBean assetFileBean = assetFileBeanList.get(i);
            if (assetFileBean.isDownload()) {
                downloadFileCount++;
            }
        }

        return downloadFileCount;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * Adds the bytes so far of every in-flight auto task and of the current single task.
     */
    public long getDownloadingSize() {
        long downloadingSize = 0;
        for (KwaiBaseDownloadProxyTask task : autoDownloadTaskList) {
            downloadingSize += task.getSoFarBytes();
        }

        if (singleDownloadTaskDownloading != null) {
            downloadingSize += singleDownloadTaskDownloading.getSoFarBytes();
        }
        return downloadingSize;
    }

    public int getTotalFileCount() {
        return assetFileBeanList.size();
    }

    public long getTotalSize() {
        return getTotalSize;
    }

    /**
     * A file counts as done when it is downloaded or its retry count has reached the limit, so a
     * package with failed files can still finish. A true result also sets the status to finished.
     */
    public boolean isDownloadFinished() {
        AssetsDownloaderConfig assetsDownloaderConfig = KwaiAssetsDownloaderManager.getInstance().getAssetsDownloaderConfig();
        boolean downloadFinish = true;
        for (int i = 0; i < assetFileBeanList.size(); i++) {
            KwaiAssetFileBean assetFileBean = assetFileBeanList.get(i);
            if (!assetFileBean.isDownload() && assetFileBean.getRetryTimes() < assetsDownloaderConfig.getRetryTimes()) {
                downloadFinish = false;
                break;
            }
        }

        if (downloadFinish) {
            downloadStatus = KwaiAssetsDownloaderConstant.STATUS_FINISH;
        }

        return downloadFinish;
    }

    /**
     * Runs on this thread once its looper exists. The handler is built first because startTask and
     * every later callback post to it.
     */
    @Override
    protected void onLooperPrepared() {
        mWorkHandler = new Handler(this);
        startTask();
    }

    /**
     * Pauses and drops all auto tasks and the current single task, then marks the status paused.
     * Queued single requests stay in the map, and a later startAutoDownload rebuilds the auto
     * list.
     */
    public void pauseDownloadTask() {
        KwaiAssetsDownloaderManager.getInstance().log("pauseDownloadTask");
        Iterator<KwaiBaseDownloadProxyTask> iterator = autoDownloadTaskList.iterator();
        while (iterator.hasNext()) {
            KwaiBaseDownloadProxyTask task = iterator.next();
            task.pause();

            KwaiAssetsDownloaderManager.getInstance().log("pauseAutoDownloadTask: " + task.getDownloadUrl());
        }

        autoDownloadTaskList.clear();

        if (singleDownloadTaskDownloading != null) {
            singleDownloadTaskDownloading.pause();
            KwaiAssetsDownloaderManager.getInstance().log("pauseSingleDownloadTask: " + singleDownloadTaskDownloading.getDownloadUrl());
            singleDownloadTaskDownloading = null;
        }
        downloadStatus = KwaiAssetsDownloaderConstant.STATUS_PAUSE;
    }

    /**
     * Resumes after a pause, with the newest queued single request if there is one, otherwise with
     * auto downloads from index 0.
     */
    public void restartDownloadTask() {
        KwaiAssetsDownloaderManager.getInstance().log("restartDownloadTask");
        nextSingleDownload(null);
    }

    /**
     * Only Runnables are posted to mWorkHandler, and Handler runs those directly without calling
     * handleMessage, so this only consumes plain messages.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }
}
