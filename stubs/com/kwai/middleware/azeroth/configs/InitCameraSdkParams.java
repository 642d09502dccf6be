// Stand-in for the Azeroth middleware: the device facts its camera SDK is tuned with.
package com.kwai.middleware.azeroth.configs;

public interface InitCameraSdkParams {
    Boolean isHardwareEncodeTestResult();

    Boolean isHardwareEncodeCrashHappened();

    Long getHardwareEncodeTestSuccessAverageCostTime();

    Integer getHardwareEncodeTestSuccessResolution();

    int getCpuCoreCount();

    int getCpuMaxFrequency();

    String getSocName();

    String getBoardPlatform();

    int getScreenWidth();

    int getScreenHeight();

    long getMemoryAvailableSize();

    long getMemoryTotalSize();

    long getRomAvailableSize();

    long getRomTotalSize();
}
