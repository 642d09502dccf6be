// Stand-in for the Kwai push SDK (ZT push): one push message read from its JSON payload
// ({"pushId","showId","title","body","channelId"}; showId defaults to pushId).
package com.kwai.android.common.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class PushData {
    public String pushId;
    public String showId;
    public String title;
    public String body;
    /** The notification channel the message asks for; null for the SDK's default channel. */
    public String channelId;
    /** The payload as it arrived, handed on when the notification is clicked. */
    public String json;

    public static PushData fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            PushData data = new PushData();
            data.pushId = o.optString("pushId", null);
            data.showId = o.optString("showId", data.pushId);
            data.title = o.optString("title", null);
            data.body = o.optString("body", null);
            data.channelId = o.optString("channelId", null);
            data.json = json;
            return data;
        } catch (JSONException e) {
            throw new IllegalArgumentException("push data is not JSON: " + json, e);
        }
    }
}
