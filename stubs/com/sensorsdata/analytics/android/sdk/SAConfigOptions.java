// Stand-in for the SensorsData analytics SDK: the options it starts with (server URL, auto-track
// kinds, encryption, logging).
package com.sensorsdata.analytics.android.sdk;

public class SAConfigOptions {
    final String serverUrl;
    int autoTrackEventType;
    boolean encrypt;
    boolean log;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public SAConfigOptions setAutoTrackEventType(int autoTrackEventType) {
        this.autoTrackEventType = autoTrackEventType;
        return this;
    }

    public SAConfigOptions enableEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
        return this;
    }

    public SAConfigOptions enableLog(boolean log) {
        this.log = log;
        return this;
    }
}
