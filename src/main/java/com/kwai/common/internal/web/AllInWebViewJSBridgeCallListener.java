package com.kwai.common.internal.web;

/** The answer of a page function the game called with AllInWebViewClient.callJS. */
public interface AllInWebViewJSBridgeCallListener {
    /** What the function returned, as JSON text ("null" when it returned nothing). */
    void onResult(String result);
}
