/*
 * Fixed holder of the client package name, passed into KwaiLinkGlobal.init and returned by
 * getClientAppInfo.
 */
package com.kwai.chat.kwailink.base;

/**
 * The app that uses KwaiLink (the client the link service reports to).
 */
public class ClientAppInfo {
    private final String appPackageName;

    public ClientAppInfo(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }
}
