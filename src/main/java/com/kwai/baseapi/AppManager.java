/*
 * Holds one instance created eagerly and returns a fixed app type string; nothing changes after
 * class load.
 */
package com.kwai.baseapi;

/** Which SDK build the app carries; analytics records name it. */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private static final String APP_TYPE = "allin";

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public String getAppType() {
        return APP_TYPE;
    }
}
