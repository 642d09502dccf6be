// Stand-in for the Kwai middleware SDK's entry point (com.kwai.middleware.azeroth.Azeroth): the
// process-wide instance, its debug switch (off until the SDK is initialised in debug mode) and its
// logger, which keeps the events it is given in memory and sends nothing.
package com.kwai.middleware.azeroth;

import com.kwai.middleware.azeroth.logger.IKwaiLogger;
import com.kwai.middleware.azeroth.logger.MemoryKwaiLogger;

public class Azeroth {
    private static final Azeroth INSTANCE = new Azeroth();

    private volatile boolean debugMode = false;
    private final IKwaiLogger logger = new MemoryKwaiLogger();

    private Azeroth() {
    }

    public static Azeroth get() {
        return INSTANCE;
    }

    public IKwaiLogger getLogger() {
        return logger;
    }

    public boolean isDebugMode() {
        return debugMode;
    }
}
