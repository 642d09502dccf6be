// Stand-in for the Kwai middleware SDK's entry point (com.kwai.middleware.azeroth.Azeroth): the
// process-wide instance and its debug switch (off until the SDK is initialised in debug mode).
package com.kwai.middleware.azeroth;

public class Azeroth {
    private static final Azeroth INSTANCE = new Azeroth();

    private volatile boolean debugMode = false;

    private Azeroth() {
    }

    public static Azeroth get() {
        return INSTANCE;
    }

    public boolean isDebugMode() {
        return debugMode;
    }
}
