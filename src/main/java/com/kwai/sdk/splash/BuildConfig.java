package com.kwai.sdk.splash;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String LIBRARY_PACKAGE_NAME = "com.kwai.sdk.splash";
    public static final String BUILD_TYPE = "debug";
}
