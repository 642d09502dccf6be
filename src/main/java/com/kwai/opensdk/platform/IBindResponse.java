package com.kwai.opensdk.platform;

/**
 * The answer to a third-party bind of a Kwai account (PlatformManager.thirdBindKwai).
 */
public interface IBindResponse {
}
