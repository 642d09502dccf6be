/*
 * Maps the active network's type to NetworkType and passes it to a NetStateChangeObserver.
 * NETWORK_NO goes to onNetDisconnected; every other value goes to onNetConnected with the type.
 * register installs a receiver for the connectivity broadcast. Each delivery reads the state again
 * from the system instead of from the intent.
 */
package com.velvenia.sdo.utils.networks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells an observer the connection state now and each time it changes. */
public class NetworkUtils {

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as none.
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NO;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.NETWORK_MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.NETWORK_ETHERNET;
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }

    /**
     * Registers for connectivity changes. As with the system's sticky connectivity broadcast, the
     * observer first hears the state at the time of registering.
     */
    public static void register(final Context context, final NetStateChangeObserver observer) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The intent is ignored and the state is read again from the context given to
                // register, so every broadcast reports the state as it is now.
                report(context, observer);
            }
        };
        Intent sticky = context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // A non-null sticky intent is also delivered to the new receiver, which reports. Reporting
        // here only when there is none means the observer hears the first state once.
        if (sticky == null) {
            report(context, observer);
        }
    }

    private static void report(Context context, NetStateChangeObserver observer) {
        NetworkType type = getNetworkType(context);
        if (type == NetworkType.NETWORK_NO) {
            observer.onNetDisconnected();
        } else {
            observer.onNetConnected(type);
        }
    }
}
