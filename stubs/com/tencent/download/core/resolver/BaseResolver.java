// Stand-in for the Tencent download SDK's address resolver base (cloud-storage outside code).
package com.tencent.download.core.resolver;

import android.util.Log;

public abstract class BaseResolver {
    public static final Logger logger = new Logger();

    private final String appId;

    public BaseResolver(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    /** The address (IP) to use for the URL, or null to use the URL's own host. */
    protected abstract String resolveAddress(String url, int caseId, int extra);

    public static final class Logger {
        public void info(String tag, String msg) {
            Log.i(tag, msg);
        }
    }
}
