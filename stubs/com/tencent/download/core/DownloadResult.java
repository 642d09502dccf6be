// Stand-in for the Tencent download SDK's result (cloud-storage outside code).
package com.tencent.download.core;

public class DownloadResult {
    /** Failures without an HTTP status: I/O error, and a download that could not be stored. */
    public static final int ERROR_IO = -1;
    public static final int ERROR_STORE = -2;

    private final String url;
    private String path;
    private int errorCode;

    public DownloadResult(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** The local file that holds the downloaded data. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** 0 on success; the HTTP status for a refused request; a negative ERROR_* otherwise. */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
