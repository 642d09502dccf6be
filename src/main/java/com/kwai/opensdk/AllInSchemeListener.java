package com.kwai.opensdk;

import java.util.Map;

/** Receives a deep link whose scheme the game listed: its query parameters, host and scheme. */
public interface AllInSchemeListener {
    void onResult(Map<String, String> params, String host, String scheme);
}
