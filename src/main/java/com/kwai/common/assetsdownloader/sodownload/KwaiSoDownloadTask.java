/*
 * Runs a guarded hot update of native library files. startSoUpdate resets the shared state and
 * loads the local version table, taken from a cached copy in internal storage or else from the
 * bundled asset, then asks the server for its file list. parseSoHotUpdateResponse keeps entries
 * that fit the device ABI and whose version differs from the local one; on Wi-Fi it downloads at
 * once, otherwise only after the user confirms a dialog. Up to three downloads run at a time, and
 * each file that passes its MD5 check is copied from a temp path into the hotfix directory, with
 * its version written back to the cached table, while startNextDownload launches the next pending
 * file. All state lives in one lazily created singleton shared by the download callback threads,
 * with a lock on each list.
 */
package com.kwai.common.assetsdownloader.sodownload;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.kwai.common.GlobalData;
import com.kwai.common.assetsdownloader.KwaiAssetsDownloaderConstant;
import com.kwai.common.assetsdownloader.bean.KwaiSoDownloadDataBean;
import com.kwai.common.assetsdownloader.bean.KwaiSoResponseBean;
import com.kwai.common.assetsdownloader.download.KwaiFileDownloaderProxy;
import com.kwai.common.assetsdownloader.download.proxy.KwaiBaseDownloadProxyTask;
import com.kwai.common.assetsdownloader.listener.IKwaiFileDownloadListener;
import com.kwai.common.assetsdownloader.listener.IKwaiSoUpdateListener;
import com.kwai.common.assetsdownloader.request.IKwaiSoInfoDownloaderRequest;
import com.kwai.common.assetsdownloader.view.KwaiDownloadRemindView;
import com.kwai.common.assetsdownloader.view.KwaiSoDownloadProcessView;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.FileUtil;
import com.kwai.common.utils.MD5Utils;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.ThreadUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class KwaiSoDownloadTask {
    private static final String TAG = KwaiSoDownloadTask.class.getSimpleName();
    private static final String ASSET_SO_FILE = "allin_asset_so_info.json";
    private static final String JSON_KEY_VERSION = "version";
    private static final String JSON_KEY_FRAMEWORK = "framework";
    /**
     * download() gives up only when retryTimes exceeds this value, and retryTimes starts at 0, so
     * a file gets up to four attempts (0, 1, 2, 3).
     */
    private static final int MAX_RETRY_TIMES = 3;
    /**
     * startDownload launches at most this many files, and startNextDownload starts at most one new
     * file for each one that ends, so the number running stays at or below three.
     */
    private static final int MAX_DOWNLOAD_TASKS = 3;
    /**
     * startSoUpdate returns at once while this is true and sets it to true when a run begins.
     */
    public static AtomicBoolean isTaskDownloading = new AtomicBoolean(false);

    /**
     * Maps a file name to an object holding "version" and "framework". It is loaded in
     * startSoUpdate and rewritten and saved after every copied file.
     */
    private JSONObject mLocalSoJSON = null;
    /**
     * Pending files. Each one leaves the list in startNextDownload, and the list becoming empty is
     * what ends the run.
     */
    private final List<KwaiSoDownloadDataBean> mDownloadSoList = new LinkedList<>();
    private final List<KwaiSoDownloadDataBean> mDownloadSuccessList = new LinkedList<>();
    private final List<KwaiSoDownloadDataBean> mDownloadFailList = new LinkedList<>();
    /**
     * Running downloader tasks, summed by getDownloadSize for progress. A task is added after
     * start and removed on error or completion.
     */
    private List<KwaiBaseDownloadProxyTask> mDownloadTaskList = new LinkedList<>();
    /**
     * The server's update type. "1" selects the forced-update dialog labels and the progress view.
     */
    private String mUpdateType = "";
    /**
     * Sum of getFileSize over the files chosen for download. It is the denominator for progress
     * and the size shown in the dialog.
     */
    private long mTotalSize = 0;

    private KwaiSoDownloadTask() {
    }

    /**
     * The JVM creates INSTANCE on the first getInstance call, and class initialization creates it
     * only once without an explicit lock.
     */
    private static class KwaiSoDownloadTaskHolder {
        private static final KwaiSoDownloadTask INSTANCE = new KwaiSoDownloadTask();
    }

    public static KwaiSoDownloadTask getInstance() {
        return KwaiSoDownloadTaskHolder.INSTANCE;
    }

    // 获取服务器拉取so配置信息
    public void startGetSoHotUpdateInfo(final IKwaiSoUpdateListener listener) {
        log("getSoHotUpdateInfo invoke");
        updateRequestReport();
        // On a transport failure or an unsuccessful response the listener gets the status
        // directly. Only a successful response goes on to parsing.
        KwaiHttp.ins().create(IKwaiSoInfoDownloaderRequest.class)
                .requestSoInfo(DataUtil.getAppId())
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<KwaiSoResponseBean>() {

                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        log("getSoHotUpdateInfo onFailure:" + e.getMessage());
                        if (listener != null) {
                            listener.onResult(KwaiAssetsDownloaderConstant.CODE_ERROR_NET_ERROR, e.getMessage(), mUpdateType, mDownloadSuccessList, mDownloadFailList);
                        }
                    }

                    @Override
                    public void onResponse(KwaiSoResponseBean soResponseBean) {
                        // getData() is read before isSuccess is checked, so the update type is
                        // recorded and passed to the listener even for an error response.
                        mUpdateType = soResponseBean.getData().getUpdateType();
                        log(String.format("getSoHotUpdateInfo onResponse: code=%s, msg=%s,updateType=%s", soResponseBean.getResult(), soResponseBean.getMsg(), mUpdateType));
                        if (soResponseBean.isSuccess()) {
                            parseSoHotUpdateResponse(soResponseBean.getData().getList(), listener);
                        } else {
                            if (listener != null) {
                                listener.onResult(soResponseBean.getResult(), soResponseBean.getMsg(), mUpdateType, mDownloadSuccessList, mDownloadFailList);
                            }
                        }
                    }
                });
    }

    // 解析so热更新接口返回参数
    private void parseSoHotUpdateResponse(List<KwaiSoDownloadDataBean> serverCfgList, final IKwaiSoUpdateListener listener) {
        log("parseSoHotUpdateResponse invoke");

        String cpuABI = getCpuABI();
        log("parseSoHotUpdateResponse: cpu abi: " + cpuABI);
        boolean matchCpuABI = false;
        final HashMap<String, KwaiSoDownloadDataBean> finalDownloadList = new HashMap<>();
        // First pass: does any local entry declare a framework equal to the device ABI, ignoring
        // case? Example: a local "libx.so" entry with framework "arm64-v8a" on a device reporting
        // "arm64-v8a" sets matchCpuABI to true.
        Iterator<String> iterator = mLocalSoJSON.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject keyObject = mLocalSoJSON.optJSONObject(key);
            if (keyObject != null && !TextUtils.isEmpty(cpuABI)) {
                String framework = keyObject.optString(JSON_KEY_FRAMEWORK);
                if (cpuABI.equalsIgnoreCase(framework)) {
                    matchCpuABI = true;
                    break;
                }
            }
        }

        log("parseSoHotUpdateResponse: cpu abi match: " + matchCpuABI);

        // 找出需要更新的列表
        for (KwaiSoDownloadDataBean serverCfg : serverCfgList) {
            String fileName = serverCfg.getFileName();
            String framework = serverCfg.getFramework();
            JSONObject keyObject = mLocalSoJSON.optJSONObject(fileName);
            // With no local entry, lastVersion stays empty, so any non-empty server version counts
            // as new.
            String lastVersion = "";
            if (keyObject != null) {
                lastVersion = keyObject.optString(JSON_KEY_VERSION, "");
            }
            if (TextUtils.isEmpty(framework)) { // 适用所有版本
                addDownloadDataBean(finalDownloadList, lastVersion, serverCfg);
            } else { // 匹配当前CPU备份
                if (matchCpuABI) { // 更新对应so库
                    if (cpuABI.equals(framework)) {
                        addDownloadDataBean(finalDownloadList, lastVersion, serverCfg);
                    }
                } else { // 没获取到默认CPU备份,下发所有so库
                    addDownloadDataBean(finalDownloadList, lastVersion, serverCfg);
                }
            }
        }

        // Nothing differs, so the run reports success with both result lists empty.
        if (finalDownloadList.isEmpty()) {
            log("没有需要更新的so文件...");
            if (listener != null) {
                listener.onResult(KwaiAssetsDownloaderConstant.CODE_SUCCESS, "SUCCESS", mUpdateType, mDownloadSuccessList, mDownloadFailList);
            }
        } else {
            // 开始下载
            long totalSize = 0;
            // The map is keyed by file name, so a name repeated in the server list counts once,
            // and the later entry replaces the earlier one.
            for (KwaiSoDownloadDataBean downloadCfg : finalDownloadList.values()) {
                totalSize += downloadCfg.getFileSize();
            }
            mTotalSize = totalSize;
            boolean isWifi = NetworkUtil.isWIFIConnected(GlobalData.getContext());
            log("需要更新的文件数量:" + finalDownloadList.size() + " 大小:" + totalSize + " isWifi:" + isWifi);
            // Off Wi-Fi a dialog asks first. Cancel reports CODE_ERROR_DOWNLOAD_USER_CANCEL plus a
            // refuse event with the local versions. Confirm starts the same download and reports a
            // start event.
            if (isWifi) { // wifi 情况 直接下载
                startDownload(finalDownloadList, listener);
            } else {
                // Size text comes from byteToMStr. For example, 3145728 bytes shows as "3.00".
                String remindText = String.format("资源大小:%sM\n建议在WIFI环境下更新", byteToMStr(mTotalSize));
                String cancelText;
                String confirmText;
                // Forced update ("1") gets exit/update labels. Any other type gets
                // later/background labels.
                if (mUpdateType.equals("1")) {
                    cancelText = "退出";
                    confirmText = "更新";
                } else {
                    cancelText = "暂不更新";
                    confirmText = "后台下载";
                }
                KwaiDownloadRemindView.showRemindView("发现新版本", remindText, cancelText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        if (listener != null) {
                            listener.onResult(KwaiAssetsDownloaderConstant.CODE_ERROR_DOWNLOAD_USER_CANCEL, "用户取消", mUpdateType, mDownloadSuccessList, mDownloadFailList);
                        }
                        HashMap<String, String> params = new HashMap<>();
                        addLocalSoVersion(params);
                        params.put("updateType", mUpdateType);
                        SDKReport.report("allin_sdk_hot_update_refuse_click", params);
                    }
                }, confirmText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        startDownload(finalDownloadList, listener);

                        HashMap<String, String> params = new HashMap<>();
                        addLocalSoVersion(params);
                        params.put("updateType", mUpdateType);
                        SDKReport.report("allin_sdk_hot_update_start_click", params);
                    }
                });
            }
        }

    }

    // 收集本地各so文件的版本号
    public void addLocalSoVersion(HashMap<String, String> params) {
        // Puts each local file's version into params under its file name, and skips entries that
        // are not objects. Exceptions are caught here, so reporting does not stop the caller.
        try {
            if (mLocalSoJSON != null) {
                Iterator<String> iterator = mLocalSoJSON.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject soObject = mLocalSoJSON.optJSONObject(key);
                    if (soObject != null) {
                        String version = soObject.optString(JSON_KEY_VERSION);
                        params.put(key, version);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds a server entry to the download map only if its name is usable and its version differs
     * from the local one.
     */
    private void addDownloadDataBean(HashMap<String, KwaiSoDownloadDataBean> finalDownloadList, String lastVersion, KwaiSoDownloadDataBean downloadCfg) {
        String fileName = downloadCfg.getFileName();
        String newVersion = downloadCfg.getVersion();
        // Rejects empty names and names that resolve outside the hotfix or temp directory. Paths
        // are built by plain concatenation, so "/libfoo.so" gives ".../hotfixDataDir/libfoo.so"
        // and passes. "libfoo.so" gives ".../hotfixDataDirlibfoo.so", and "/../x" escapes the
        // directory, so both fail.
        if (TextUtils.isEmpty(fileName)
                || !isPathInsideDir(getSoDownloadRootDir(), getSoDownloadFileDir(fileName))
                || !isPathInsideDir(getFileAllinSDKRootDir() + "/temp", getSoDownloadTempDir(fileName))) {
            log("parseSoHotUpdateResponse: 忽略无效文件名:" + fileName);
            return;
        }
        // This is plain string inequality, so any difference, including an older server version,
        // triggers a download.
        if (!newVersion.equals(lastVersion)) {
            finalDownloadList.put(fileName, downloadCfg);
            log("parseSoHotUpdateResponse: 添加下载文件:" + fileName + " version:" + newVersion);
        }
    }


    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Appending the separator
     * rejects the base itself and siblings such as "hotfixDataDir2". An IOException counts as
     * outside.
     */
    private boolean isPathInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private String getCpuABI() {
        return Build.CPU_ABI;
    }

    // 准备下载
    private void startDownload(HashMap<String, KwaiSoDownloadDataBean> finalDownloadList, IKwaiSoUpdateListener listener) {
        log("startDownload invoke start");
        // Holding this lock keeps callback threads in startNextDownload from changing the list
        // while the first tasks are being started.
        synchronized (mDownloadSoList) {
            mDownloadSoList.addAll(finalDownloadList.values());
            // Example: with five pending files, three start now and the other two wait for
            // startNextDownload.
            int taskCnt = Math.min(mDownloadSoList.size(), MAX_DOWNLOAD_TASKS);
            // 强制更新的时候需要显示下载框
            if (mUpdateType.equals("1")) {
                KwaiSoDownloadProcessView.showProcessView(null);
            }
            for (int i = 0; i < taskCnt; i++) {
                KwaiSoDownloadDataBean downloadCfg = mDownloadSoList.get(i);
                download(downloadCfg, 0, listener);
            }
        }
    }

    // 开始下载
    private void download(final KwaiSoDownloadDataBean dataBean, final int retryTimes, final IKwaiSoUpdateListener updateListener) {
        // Trace: attempts run with retryTimes 0 through 3. The call with 4 records the file as
        // failed and moves on, so a failed file still ends the run normally.
        if (retryTimes > MAX_RETRY_TIMES) {
            log("超过重试次数，继续后面下载任务：url:" + dataBean.getFileAddr());
            addFailDownload(dataBean);
            startNextDownload(dataBean, updateListener);
            return;
        }
        final String downloadUrl = dataBean.getFileAddr();
        // Downloads go to a temp path, and the file reaches the hotfix directory only after its
        // MD5 matches.
        final String downloadFilePath = getSoDownloadTempDir(dataBean.getFileName());
        final KwaiBaseDownloadProxyTask task = KwaiFileDownloaderProxy.getTask();
        log("download start:" + downloadUrl);
        // Any status other than STATUS_UNKNOWN keeps startNextDownload from picking this bean
        // again.
        dataBean.setDownloadStatus(KwaiAssetsDownloaderConstant.STATUS_DOWNLOADING);
        task.start(downloadUrl, downloadFilePath, new IKwaiFileDownloadListener() {
            @Override
            public void paused(KwaiBaseDownloadProxyTask task, int soFarBytes, int totalBytes) {
                log("download pause:" + downloadUrl);
            }

            @Override
            public void progress(KwaiBaseDownloadProxyTask task, int soFarBytes, int totalBytes) {
                // Progress covers the whole run, not just this file: the full sizes of finished
                // files plus the bytes received so far by running tasks.
                final long downloadSize = getDownloadSize();
                KwaiSoDownloadProcessView.processChange(downloadSize, mTotalSize);
            }


            @Override
            public void error(KwaiBaseDownloadProxyTask downloadTask, int errCode, String errMsg) {
                log("download error:" + downloadUrl + " retryTimes:" + retryTimes + " code:" + errCode + " msg:" + errMsg);
                dataBean.setDownloadStatus(KwaiAssetsDownloaderConstant.STATUS_ERROR);
                // The failed task is removed before retrying, so its byte count no longer feeds
                // progress. The retry gets a fresh task from getTask.
                removeDownloadTask(task);

                download(dataBean, retryTimes + 1, updateListener);
            }

            @Override
            public void completed(KwaiBaseDownloadProxyTask downloadTask) {
                log("download completed:" + downloadUrl);
                removeDownloadTask(task);
                // MD5 hashing and copying run through ThreadUtil rather than in the downloader
                // callback.
                ThreadUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean isDownloadSuccess = false;
                        try {//md5校验和本地文件check
                            String fileMD5 = MD5Utils.toHexString(MD5Utils.getFileMD5Digest(new File(downloadFilePath)));
                            // The match uses case-sensitive equals, so the hex case from MD5Utils
                            // must match the server's value.
                            if (fileMD5.equals(dataBean.getFileMd5())) {
                                dataBean.setDownloadStatus(KwaiAssetsDownloaderConstant.STATUS_FINISH);
                                // A copy failure is added to the fail list inside
                                // copyTempFileToTargetDir, but the bean still counts as done here
                                // and is not retried.
                                copyTempFileToTargetDir(dataBean);
                                startNextDownload(dataBean, updateListener);
                                isDownloadSuccess = true;
                            } else {
                                log("download completed md5 check error:" + downloadUrl);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            log("download completed error:" + ex.getMessage());
                        }

                        // An MD5 mismatch or an exception downloads again into the same temp path,
                        // with the attempt count increased.
                        if (!isDownloadSuccess) {
                            download(dataBean, retryTimes + 1, updateListener);
                        }
                    }
                });
            }
        });
        // The task is registered after start, so getDownloadSize includes its bytes until error or
        // completion removes it.
        addDownloadTask(task);
    }

    /**
     * Called after each file ends, whether it was copied or ran out of retries.
     */
    private void startNextDownload(KwaiSoDownloadDataBean dataBean, IKwaiSoUpdateListener updateListener) {
        synchronized (mDownloadSoList) {
            mDownloadSoList.remove(dataBean);
            // The last file dismisses the progress view and reports CODE_SUCCESS even if the fail
            // list is non-empty. The listener must inspect both lists.
            if (mDownloadSoList.isEmpty()) {
                log("download complete 本地so配置文件：" + mLocalSoJSON.toString());
                KwaiSoDownloadProcessView.dismissProcessView();
                if (updateListener != null) {
                    updateListener.onResult(KwaiAssetsDownloaderConstant.CODE_SUCCESS, "SUCCESS", mUpdateType, mDownloadSuccessList, mDownloadFailList);
                }
            } else {
                // Starts only one replacement, the first remaining bean still at STATUS_UNKNOWN.
                // Beans already started have been moved to another status.
                for (int i = 0; i < mDownloadSoList.size(); i++) {
                    KwaiSoDownloadDataBean downloadCfg = mDownloadSoList.get(i);
                    if (downloadCfg.getDownloadStatus() == KwaiAssetsDownloaderConstant.STATUS_UNKNOWN) {
                        download(downloadCfg, 0, updateListener);
                        break;
                    }
                }
            }
        }
    }

    //将下载的temp文件夹中的文件拷贝到allinsdk目录
    private void copyTempFileToTargetDir(KwaiSoDownloadDataBean dataBean) {
        try {
            String fileName = dataBean.getFileName();
            String targetDirPath = getSoDownloadFileDir(fileName);
            String tempDirPath = getSoDownloadTempDir(fileName);
            File targetDir = new File(targetDirPath);
            // Creates the parent directories of the target file before copying into it.
            File targetFileParent = targetDir.getParentFile();
            if (!targetFileParent.exists()) {
                targetFileParent.mkdirs();
            }

            // The temp file is deleted only after a successful copy.
            if (FileUtil.copyFile(tempDirPath, targetDirPath)) {
                File tempFile = new File(tempDirPath);
                tempFile.delete();
            } else {
                log("copyTempFileToTargetDir: 拷贝文件失败:" + fileName);
                addFailDownload(dataBean);
                return;
            }

            // An existing entry is updated in place. A new entry also records its framework, so
            // the next ABI pass in parseSoHotUpdateResponse can match it.
            JSONObject keyObj = mLocalSoJSON.optJSONObject(fileName);
            if (keyObj != null) {// 本次已下载的库，记录版本号
                keyObj.put(JSON_KEY_VERSION, dataBean.getVersion());
            } else { // so库里没有，新加的库
                keyObj = new JSONObject();
                keyObj.put(JSON_KEY_VERSION, dataBean.getVersion());
                keyObj.put(JSON_KEY_FRAMEWORK, dataBean.getFramework());
            }
            // Saved after every file, so versions of already copied files survive an interrupted
            // run. readLocalSoFile prefers this cached file next time.
            synchronized (mLocalSoJSON) {
                mLocalSoJSON.put(fileName, keyObj);

                FileUtil.saveFile(mLocalSoJSON.toString(), getCacheAssetSoFile());
            }
            // Any JSON or file exception skips this line, leaving the bean in neither result list.
            addSuccessDownload(dataBean);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void addSuccessDownload(KwaiSoDownloadDataBean dataBean) {
        synchronized (mDownloadSuccessList) {
            mDownloadSuccessList.add(dataBean);
        }
    }

    private void addFailDownload(KwaiSoDownloadDataBean dataBean) {
        synchronized (mDownloadFailList) {
            mDownloadFailList.add(dataBean);
        }
    }

    private void addDownloadTask(KwaiBaseDownloadProxyTask task) {
        synchronized (mDownloadTaskList) {
            mDownloadTaskList.add(task);
        }
    }

    private void removeDownloadTask(KwaiBaseDownloadProxyTask task) {
        synchronized (mDownloadTaskList) {
            mDownloadTaskList.remove(task);
        }
    }

    //获取已下载的量
    private long getDownloadSize() {
        // Example: one finished 2000-byte file plus two running tasks at 300 and 500 bytes gives
        // 2800.
        long downloadSize = 0;

        try {
            synchronized (mDownloadSuccessList) {
                for (KwaiSoDownloadDataBean cfg : mDownloadSuccessList) {
                    downloadSize += cfg.getFileSize();
                }
            }
            synchronized (mDownloadTaskList) {
                for (KwaiBaseDownloadProxyTask task : mDownloadTaskList) {
                    downloadSize += task.getSoFarBytes();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadSize;
    }

    private String getSoDownloadFileDir(String fileName) {
        return getSoDownloadRootDir() + fileName;
    }

    private String getSoDownloadTempDir(String fileName) {
        // No separator is added, so file names are expected to begin with "/", as the check in
        // addDownloadDataBean enforces.
        return getFileAllinSDKRootDir() + "/temp" + fileName;
    }

    private boolean isFileExists(String filePath) {
        try {
            File file = new File(filePath);
            return file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getSoDownloadRootDir() {
        return getFileAllinSDKRootDir() + "/hotfixDataDir";
    }

    private void updateRequestReport() {
        HashMap<String, String> params = new HashMap<>();
        addLocalSoVersion(params);
        SDKReport.report("allin_sdk_hot_update_request", params);
    }

    public String getUpdateType() {
        return mUpdateType;
    }

    public String byteToMStr(long bytes) {
        // bytes / 1024 is integer division before the float division. 1572864 bytes gives 1536,
        // then 1.50. Anything under 10486 bytes is shown as at least "0.01".
        float result = bytes / 1024 / 1024.0F;
        return String.format("%.2f", Math.max(0.01f, result));
    }

    public void startSoUpdate(IKwaiSoUpdateListener updateListener) {
        try {
            log("startSoUpdate invoke: isDownloading:" + isTaskDownloading.get());
            if (isTaskDownloading.get()) {
                log("正在下载中,请勿重复提交......");
                return;
            }

            // The flag is set and all per-run lists and fields are reset before anything else,
            // because the singleton keeps them between runs.
            isTaskDownloading.set(true);
            mDownloadSoList.clear();
            mDownloadSuccessList.clear();
            mDownloadFailList.clear();
            mUpdateType = "";
            mTotalSize = 0;
            mDownloadTaskList.clear();

            String soDownloadRootDir = getSoDownloadRootDir();
            File rootDirFile = new File(soDownloadRootDir);
            if (!rootDirFile.exists()) {
                rootDirFile.mkdirs();
            }

            // All results go through KwaiSoUpdateListenerWrapper around the caller's listener.
            final IKwaiSoUpdateListener listener = new KwaiSoUpdateListenerWrapper(updateListener);

            try {
                // mLocalSoJSON is not cleared first. After a parse failure it keeps the previous
                // run's value. On a first run it is null, so the check below also reports
                // CODE_ERROR_NO_LOCAL_SO_FILE.
                mLocalSoJSON = readLocalSoFile();
            } catch (JSONException e) {
                listener.onResult(KwaiAssetsDownloaderConstant.CODE_ERROR_LOCAL_SO_PARSE_ERROR, "so本地配置文件解析失败", mUpdateType, mDownloadSuccessList, mDownloadFailList);
                e.printStackTrace();
            }
            //本地没有配置文件，不下载
            if (mLocalSoJSON == null || !mLocalSoJSON.keys().hasNext()) {
                listener.onResult(KwaiAssetsDownloaderConstant.CODE_ERROR_NO_LOCAL_SO_FILE, "so本地配置文件不存在", mUpdateType, mDownloadSuccessList, mDownloadFailList);
                return;
            }

            // 拉取云端so信息
            startGetSoHotUpdateInfo(listener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 加载本地so配置文件
    private JSONObject readLocalSoFile() throws JSONException {
        boolean isFileExists = false;
        String copyLocalSoFile = "";

        try {
            // Lists the asset root to see whether the config is bundled. Without the asset an
            // empty table is returned even if a cached copy exists.
            String[] fileNames = GlobalData.getContext().getAssets().list(copyLocalSoFile);
            for (String fileName : fileNames) {
                if (ASSET_SO_FILE.equals(fileName)) {
                    isFileExists = true;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!isFileExists) {
            return new JSONObject();
        }

        String localSoFileContent = "";
        File cacheSoFile = new File(getCacheAssetSoFile());
        // A non-empty cached copy wins over the asset, because it carries the versions written by
        // earlier updates.
        if (cacheSoFile.exists()) {
            localSoFileContent = FileUtil.readFile(cacheSoFile);
            if (!TextUtils.isEmpty(localSoFileContent)) {
                log("loadLocalSoFile: 本地so配置文件" + localSoFileContent);
                return new JSONObject(localSoFileContent);
            }
        }

        localSoFileContent = FileUtil.readAssetFileToString(ASSET_SO_FILE);
        log("loadLocalSoFile: 本地so配置文件:" + localSoFileContent);
        if (!TextUtils.isEmpty(localSoFileContent)) {
            JSONObject obj = new JSONObject(localSoFileContent);
            log("复制本地so文件到缓存目录...");

            // Seeds the cache from the asset, so later runs and copyTempFileToTargetDir work from
            // the cached file.
            FileUtil.saveFile(obj.toString(), cacheSoFile.getAbsolutePath());
            return obj;
        } else {
            return new JSONObject();
        }
    }

    public String getFileAllinSDKRootDir() {
        return GlobalData.getContext().getFilesDir().getAbsolutePath() + "/allinsdk";
    }

    public void log(String msg) {
        Flog.d(TAG, msg);
    }

    private String getCacheAssetSoFile() {
        return getFileAllinSDKRootDir() + "/" + ASSET_SO_FILE;
    }

}
