// Stand-in for the SensorsData analytics SDK (SensorsDataAPI): once started, each tracked event is
// kept in memory with the super properties registered so far and the login id (tracked()), and
// written to logcat; nothing is sent to the server URL. Before the start, calls are ignored.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SensorsDataAPI {
    private static final String TAG = "SensorsDataAPI";
    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    private final List<JSONObject> tracked = new CopyOnWriteArrayList<>();
    private final JSONObject superProperties = new JSONObject();
    private volatile SAConfigOptions options;
    private volatile String loginId;

    private SensorsDataAPI() {
    }

    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
        INSTANCE.options = options;
        Log.i(TAG, "started for " + options.serverUrl);
    }

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    /** The events tracked: {"event","properties","login_id"}. */
    public List<JSONObject> tracked() {
        return tracked;
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        if (options == null || properties == null) {
            return;
        }
        try {
            for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
                String key = it.next();
                superProperties.put(key, properties.get(key));
            }
        } catch (JSONException e) {
            Log.w(TAG, "super properties: " + e);
        }
    }

    /**
     * Only the id is kept; SensorsData's login also tracks a $SignUp event.
     */
    public void login(String loginId) {
        if (options != null) {
            this.loginId = loginId;
        }
    }

    /**
     * The properties get only the super properties and the event's own; SensorsData also adds its
     * preset ones, such as $os and $lib.
     */
    public synchronized void track(String eventName, JSONObject properties) {
        if (options == null) {
            return;
        }
        try {
            JSONObject all = new JSONObject(superProperties.toString());
            if (properties != null) {
                for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
                    String key = it.next();
                    all.put(key, properties.get(key));
                }
            }
            JSONObject event = new JSONObject().put("event", eventName).put("properties", all).put("login_id", loginId);
            tracked.add(event);
            Log.i(TAG, event.toString());
        } catch (JSONException e) {
            Log.w(TAG, "track " + eventName + ": " + e);
        }
    }
}
