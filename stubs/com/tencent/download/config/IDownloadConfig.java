// Stand-in for the Tencent download SDK's config interface (cloud-storage outside code).
package com.tencent.download.config;

public interface IDownloadConfig {
    void clearIpCache();
}
