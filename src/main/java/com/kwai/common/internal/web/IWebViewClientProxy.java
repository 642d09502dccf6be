package com.kwai.common.internal.web;

/**
 * The game's proxy for the SDK's WebViewClient, registered through
 * KwaiAPIFactory.registerWebViewClientProxy and kept by CommonConfigManager.
 */
public interface IWebViewClientProxy {
}
