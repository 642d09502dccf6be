/*
 * Keeps one static WifiManager, stored by GetWifiManager, and a Handler loop on the main thread
 * that reads it every five seconds and logs when the signal level changes. The loop does nothing
 * until GetWifiManager has been called. getIPAddress does not use the stored manager: it looks one
 * up from the given context on each call and formats the packed int address as text.
 */
package com.velvenia.sdo.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Holds the WiFi manager got by Init, watches the signal strength on a timer, and gives the
 * device's WiFi address.
 */
public class WifiUtil {
    private static final String TAG = "WifiUtil";
    /** How often the signal strength is read. */
    private static final long RSSI_INTERVAL_MS = 5000;
    /**
     * calculateSignalLevel returns 0 to RSSI_LEVELS-1, so levels run from 0 to 4.
     */
    private static final int RSSI_LEVELS = 5;

    private static WifiManager sWifiManager;
    /**
     * -1 is never a real level, so the first successful read always logs.
     */
    private static int sRssiLevel = -1;
    /**
     * Bound to the main looper, so the checks run on the UI thread whichever thread starts the
     * timer.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private static final Runnable sRssiTask = new Runnable() {
        @Override
        public void run() {
            checkRssi();
            // Re-posts itself after every check, including checks that return early, so the loop
            // runs until removeCallbacks.
            sHandler.postDelayed(this, RSSI_INTERVAL_MS);
        }
    };

    public static WifiManager GetWifiManager(Activity act) {
        // The application context is used so the stored manager outlives the activity. The stored
        // value is the one checkRssi reads.
        sWifiManager = (WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return sWifiManager;
    }

    /** Starts (or restarts) the timer; each tick logs the signal level when it has changed. */
    public static void SetRssiChangedTimer() {
        // Removing the task first stops a second call from starting a second loop, which would
        // double the rate of checks.
        sHandler.removeCallbacks(sRssiTask);
        sHandler.post(sRssiTask);
    }

    private static void checkRssi() {
        if (sWifiManager == null) {
            return;
        }
        WifiInfo info = sWifiManager.getConnectionInfo();
        if (info == null) {
            return;
        }
        int level = WifiManager.calculateSignalLevel(info.getRssi(), RSSI_LEVELS);
        if (level != sRssiLevel) {
            Log.i(TAG, "wifi rssi changed: " + info.getRssi() + " level " + sRssiLevel + " -> " + level);
            sRssiLevel = level;
        }
    }

    /** The WiFi IPv4 address as dotted text, e.g. "192.168.1.7"; "" when it cannot be read. */
    public static String getIPAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return "";
        }
        WifiInfo info = wm.getConnectionInfo();
        if (info == null) {
            return "";
        }
        int ip = info.getIpAddress();
        // The int holds the address in network order read as little-endian: lowest byte first.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
