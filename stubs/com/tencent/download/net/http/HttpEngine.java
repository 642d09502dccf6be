// Stand-in for the Tencent download SDK's HTTP engine settings (cloud-storage outside code).
// The Downloader stand-in reads its connect/read timeouts from here.
package com.tencent.download.net.http;

import java.util.concurrent.TimeUnit;

public class HttpEngine {
    private static volatile Options options = new Options();

    public static void configure(Options param) {
        if (param != null) {
            options = param;
        }
    }

    public static Options getOptions() {
        return options;
    }

    public static class Options {
        public int corePoolSize = 2;
        public int maxPoolSize = 4;
        public boolean allowCoreThreadTimeOut;
        public long keepAliveTime = 60L;
        public TimeUnit keepAliveUnit = TimeUnit.SECONDS;
        public int connectTimeout = 10000;
        public int readTimeout = 10000;
    }
}
