/*
 * Two switches fixed at construction; KwaiLinkGlobal.isEnableCrashTracing reads the first, and the
 * second is exposed only through its getter.
 */
package com.kwai.chat.kwailink.base;

/**
 * Switches given to {@link KwaiLinkGlobal#init}.
 */
public class LinkGlobalConfig {
    private final boolean enableCrashTracing;
    private final boolean enablePreloadResourceClear;

    public LinkGlobalConfig(boolean enableCrashTracing, boolean enablePreloadResourceClear) {
        this.enableCrashTracing = enableCrashTracing;
        this.enablePreloadResourceClear = enablePreloadResourceClear;
    }

    public boolean isEnableCrashTracing() {
        return enableCrashTracing;
    }

    public boolean isEnablePreloadResourceClear() {
        return enablePreloadResourceClear;
    }
}
