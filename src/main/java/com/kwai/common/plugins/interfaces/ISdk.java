/*
 * Single callback, onInit, for the channel SDK plugin's startup.
 */
package com.kwai.common.plugins.interfaces;

/**
 * The channel SDK's plugin, initialised at the end of the SDK's init.
 */
public interface ISdk {
    void onInit();
}
