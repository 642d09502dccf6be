/*
 * Keeps a static scheme list and at most one waiting intent, both under the class lock. init
 * copies the list and replays the waiting intent. parseScheme parks the intent when there is no
 * list yet, and drops it when it has no data, no scheme, or an unlisted scheme. Otherwise it
 * passes the query parameters, host and scheme to the listener, outside the lock.
 */
package com.kwai.opensdk;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.kwai.common.internal.log.Flog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Deep links for the game. The game lists its schemes with init; an intent whose data uses one of
 * them is handed to the listener. The activity gets its first intent before the game has listed
 * anything, so a link parsed before init waits and is handed on by init.
 */
public class AllInSchemeClient {
    private static final String TAG = "AllInSchemeClient";

    /**
     * Null until init runs; after that it is never null, and an empty list matches nothing.
     */
    private static ArrayList<String> sSchemeList;
    private static Intent sPendingIntent;
    private static AllInSchemeListener sPendingListener;

    public static void init(ArrayList<String> schemeList) {
        Intent pendingIntent;
        AllInSchemeListener pendingListener;
        synchronized (AllInSchemeClient.class) {
            // Copied, so later changes to the caller's list do not change matching.
            sSchemeList = schemeList == null ? new ArrayList<String>() : new ArrayList<>(schemeList);
            pendingIntent = sPendingIntent;
            pendingListener = sPendingListener;
            // Cleared in the same lock as it is read, so a waiting link is replayed only once.
            sPendingIntent = null;
            sPendingListener = null;
        }
        if (pendingIntent != null) {
            // Replayed through parseScheme outside the lock, so it is now checked against the new
            // list.
            parseScheme(pendingIntent, pendingListener);
        }
    }

    public static void parseScheme(Intent intent, AllInSchemeListener listener) {
        if (intent == null || listener == null) {
            return;
        }
        Uri uri = intent.getData();
        if (uri == null || TextUtils.isEmpty(uri.getScheme())) {
            return;
        }
        ArrayList<String> schemeList;
        synchronized (AllInSchemeClient.class) {
            if (sSchemeList == null) {
                // Not initialised yet: keep the latest link for init.
                sPendingIntent = intent;
                sPendingListener = listener;
                return;
            }
            schemeList = sSchemeList;
        }
        String scheme = uri.getScheme();
        if (!isListed(schemeList, scheme, uri.toString())) {
            Flog.d(TAG, "scheme not listed: " + scheme);
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        listener.onResult(params, uri.getHost(), scheme);
    }

    /** An entry is a bare scheme ("mygame") or the start of a link ("mygame://open"). */
    private static boolean isListed(ArrayList<String> schemeList, String scheme, String link) {
        for (String entry : schemeList) {
            if (entry.equalsIgnoreCase(scheme) || (entry.contains("://") && link.startsWith(entry))) {
                return true;
            }
        }
        return false;
    }
}
