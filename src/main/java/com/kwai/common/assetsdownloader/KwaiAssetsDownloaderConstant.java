/*
 * Result codes returned with asset-download requests, plus the status values for the overall
 * download.
 */
package com.kwai.common.assetsdownloader;

/**
 * 资源下载结果常量
 */
public class KwaiAssetsDownloaderConstant {

    /**
     * Download errors use the range 800001–800010. Success is 1.
     */
    public static final int CODE_ERROR_DOWNLOAD_ERROR = 800003;
    public static final int CODE_ERROR_DOWNLOAD_MD5_ERROR = 800005;
    public static final int CODE_ERROR_DOWNLOAD_NO_SPACE = 800004;
    public static final int CODE_ERROR_DOWNLOAD_PAUSE = 800006;
    public static final int CODE_ERROR_DOWNLOAD_USER_CANCEL = 800007;
    public static final int CODE_ERROR_LOCAL_SO_PARSE_ERROR = 800009;
    public static final int CODE_ERROR_NET_ERROR = 800010;

    public static final int CODE_ERROR_NO_LOCAL_SO_FILE = 800008;
    public static final int CODE_ERROR_NO_MATCH_FILE_NAME = 800002;
    public static final int CODE_ERROR_NO_SUBPACKAGE_LIST_FILE = 800001;
    public static final int CODE_SUCCESS = 1;
    /**
     * Overall download states. They form a separate value space from the result codes above, since
     * STATUS_FINISH and CODE_SUCCESS are both 1. Unlike the codes, these fields are not final.
     */
    public static int STATUS_DOWNLOADING = 2;
    public static int STATUS_ERROR = 4;
    public static int STATUS_FINISH = 1;
    public static int STATUS_PAUSE = 3;
    public static int STATUS_UNKNOWN = 0;
}
