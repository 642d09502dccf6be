// Stand-in for the Tencent download SDK's log (cloud-storage outside code): writes to logcat.
package com.tencent.download.module.log;

import android.util.Log;

public class DownloadLog {
    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
