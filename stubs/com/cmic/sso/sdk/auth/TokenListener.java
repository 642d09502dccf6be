// Stand-in for China Mobile's one-click login SDK: hears its JSON answer.
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(JSONObject json);
}
