/*
 * A plain mutable holder for the Kanas start-up settings: two listener slots, the app id, the log
 * tag and the needInitAzeroth flag. Each getter returns exactly what its setter stored, with no
 * checks or defaults. Every object field stays null and needInitAzeroth stays false until set, so
 * whoever reads the config must cope with a missing listener or string itself.
 */
package com.kwai.sdk.allin.base.kanas;

/** The settings the Kanas wrapper starts with. */
public class KanasParamConfig {

    /** Whether records may be sent yet, and the device they are sent for. */
    public interface KanasPrivacyListener {
        /**
         * Paired with isAgreePrivacy; the interface itself sets no order for calling the two.
         */
        String getDeviceId();

        boolean isAgreePrivacy();
    }

    /** Hears each record sent, and each failure of the log SDK. */
    public interface KanasLoggerListener {
        void onError(Throwable throwable);

        void onLogEvent(String action, String params);
    }

    private KanasPrivacyListener privacyListener;
    private KanasLoggerListener kanasLoggerListener;
    private String appId;
    private String logTag;
    private boolean needInitAzeroth;

    public KanasPrivacyListener getPrivacyListener() {
        return privacyListener;
    }

    public void setPrivacyListener(KanasPrivacyListener privacyListener) {
        this.privacyListener = privacyListener;
    }

    public KanasLoggerListener getKanasLoggerListener() {
        return kanasLoggerListener;
    }

    public void setKanasLoggerListener(KanasLoggerListener kanasLoggerListener) {
        this.kanasLoggerListener = kanasLoggerListener;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getLogTag() {
        return logTag;
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    public boolean isNeedInitAzeroth() {
        return needInitAzeroth;
    }

    public void setNeedInitAzeroth(boolean needInitAzeroth) {
        this.needInitAzeroth = needInitAzeroth;
    }
}
