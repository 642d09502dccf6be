// Stand-in for the Kwai middleware SDK's entry point (com.kwai.middleware.azeroth.Azeroth): the
// process-wide instance; init keeps the app's parameters and takes its debug switch (off until
// then) from them; the app's log writers get a line for the init; its logger keeps the events it
// is given in memory and sends nothing.
package com.kwai.middleware.azeroth;

import com.kwai.middleware.azeroth.configs.InitCommonParams;
import com.kwai.middleware.azeroth.configs.InitParams;
import com.kwai.middleware.azeroth.logcat.ILogcatFactory;
import com.kwai.middleware.azeroth.logger.IKwaiLogger;
import com.kwai.middleware.azeroth.logger.MemoryKwaiLogger;

public class Azeroth {
    private static final Azeroth INSTANCE = new Azeroth();

    private volatile boolean debugMode = false;
    private final IKwaiLogger logger = new MemoryKwaiLogger();
    private volatile InitParams initParams;
    private volatile ILogcatFactory logcatFactory;

    private Azeroth() {
    }

    public static Azeroth get() {
        return INSTANCE;
    }

    public Azeroth init(InitParams params) {
        initParams = params;
        InitCommonParams common = params.getCommonParams();
        debugMode = common.isDebugMode();
        log("init " + common.getProductName() + " user " + common.getUserId());
        return this;
    }

    /** The app's common parameters once init has run; null before. */
    public InitCommonParams getCommonParams() {
        InitParams params = initParams;
        return params == null ? null : params.getCommonParams();
    }

    public void setKwaiLogcatFactory(ILogcatFactory factory) {
        logcatFactory = factory;
    }

    private void log(String msg) {
        ILogcatFactory factory = logcatFactory;
        if (factory != null) {
            factory.create("Azeroth").i("Azeroth", msg);
        }
    }

    public IKwaiLogger getLogger() {
        return logger;
    }

    public boolean isDebugMode() {
        return debugMode;
    }
}
