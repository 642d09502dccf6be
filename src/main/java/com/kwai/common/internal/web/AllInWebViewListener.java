package com.kwai.common.internal.web;

import org.json.JSONObject;

/** A JS bridge the game registers with AllInWebViewClient.registerJSBridge. */
public interface AllInWebViewListener {
    /**
     * The page called the bridge (it loaded an iframe address whose host is the bridge's name);
     * params holds that address's query parameters.
     */
    void onCall(String bridge, JSONObject params);
}
