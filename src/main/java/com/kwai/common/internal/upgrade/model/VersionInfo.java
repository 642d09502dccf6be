/*
 * A value built by UpdateManager from the response's data object. It has no setters, and its force
 * flag alone decides whether the login is held.
 */
package com.kwai.common.internal.upgrade.model;

/** A published version of the game's APK: its version, download URL, size and whether it is forced. */
public class VersionInfo {
    private String version;
    private String url;
    private long size;
    private boolean force;

    public VersionInfo(String version, String url, long size, boolean force) {
        this.version = version;
        this.url = url;
        this.size = size;
        this.force = force;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public boolean isForce() {
        return force;
    }
}
