/*
 * Holds where downloaded assets live and the limits used by the downloader. An instance is built
 * through Builder, and its path helpers append fixed suffixes to the base download path. The
 * custom background path is not part of Builder and can only be set afterwards.
 */
package com.kwai.common.assetsdownloader;

/**
 * 资源下载器配置信息类
 */
public class AssetsDownloaderConfig {

    /**
     * 拼接在外部路径后的基础路径
     */
    public static final String allinPathSuffix = "/allinsdk";
    /**
     * 拼接在外部路径后的下载路径
     */
    public static final String downloadPathSuffix = allinPathSuffix + "/assetDownload";

    public static final String soDownloadPathSuffix = "/hotfixDataDir";


    private String downloadPath;
    private String customBackgroundPath;
    private int retryTimes;
    private int maxTaskCount;

    private AssetsDownloaderConfig() {

    }

    /**
     * 获取资源文件存储绝对路径
     * @param fileName
     * @return
     */
    public String getAssetDownloadPath(String fileName) {
        // Example: base "/files" and name "a.wav" give "/files/allinsdk/assetDownload/a.wav".
        // fileName is appended unchanged, so it may contain subfolders.
        return getAssetRootPath() + "/" + fileName;
    }

    /**
     * 资源文件列表json文件存储路径
     * @return
     */
    public String getAssetFileListPath() {
        // Sits one level above the asset root: base "/files" gives
        // "/files/allinsdk/subpackageList.json".
        return downloadPath + allinPathSuffix + "/" + "subpackageList.json";
    }


    /**
     * 获取资源文件存储根路径
     * @return
     */
    public String getAssetRootPath() {
        return downloadPath + downloadPathSuffix;
    }

    public String getCustomBackgroundPath() {
        return customBackgroundPath;
    }

    public int getMaxTaskCount() {
        return maxTaskCount;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    /**
     * 设置自定义背景路径
     * @param customBackgroundPath
     */
    public void setCustomBackgroundPath(String customBackgroundPath) {
        this.customBackgroundPath = customBackgroundPath;
    }

    /**
     * 设置资源文件存储路径
     * @param downloadPath
     */
    public void setDownloadPath(String downloadPath) {
        // Changes every path derived afterwards. Only the field is reassigned, and files already
        // under the old base stay where they are.
        this.downloadPath = downloadPath;
    }

    public static class Builder {

        private String downloadPath;

        private int retryTimes;

        private int maxTaskCount;

        /**
         * Fields never set keep Java defaults: retryTimes and maxTaskCount are 0 and downloadPath
         * is null.
         */
        public AssetsDownloaderConfig build() {
            AssetsDownloaderConfig config = new AssetsDownloaderConfig();
            config.downloadPath = this.downloadPath;
            config.retryTimes = this.retryTimes;
            config.maxTaskCount = this.maxTaskCount;
            return config;
        }

        public Builder setDownloadPath(String downloadPath) {
            this.downloadPath = downloadPath;
            return this;
        }

        public Builder setMaxTaskCount(int maxTaskCount) {
            this.maxTaskCount = maxTaskCount;
            return this;
        }

        public Builder setRetryTimes(int retryTimes) {
            this.retryTimes = retryTimes;
            return this;
        }
    }

}
