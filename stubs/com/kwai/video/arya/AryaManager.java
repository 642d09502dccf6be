// Stand-in for the Arya media engine's AryaManager (com.kwai.video.arya).
package com.kwai.video.arya;

import android.content.Context;

/** Creates Arya instances and keeps the engine's log settings. */
public class AryaManager {
    private static final AryaManager INSTANCE = new AryaManager();
    private static LogParam sLogParam;

    public static class LogParam {
        public int logLevel;
        public boolean isConsoleEnable;
        public boolean isFileEnable;
        public String filePath;
    }

    public static AryaManager getInstance() {
        return INSTANCE;
    }

    public static void setLogParam(LogParam param) {
        sLogParam = param;
    }

    public Arya createArya(Context context) {
        return new Arya(context.getApplicationContext());
    }
}
