/*
 * Tracks the device's IP address and tells the Unity side when it changes. RegisterReceiver
 * attaches a connectivity broadcast receiver and seeds currentIP. Each connectivity broadcast that
 * is not a loss of connection recomputes the address through GetIP; if the result differs from
 * currentIP, it notifies Unity3DCallback with the old and new values and then stores the new one.
 * GetIP chooses the lookup by network type and returns status text instead of an address when
 * there is no usable connection. UnregisterReceiver must follow an earlier RegisterReceiver.
 */
package com.velvenia.sdo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtil {

    /**
     * The last value seen, which may be one of GetIP's status strings rather than an address;
     * those strings compare like any other value.
     */
    public static String currentIP = null;

    public static void RegisterReceiver(Context context) {
        // 注册网络监听
        context.registerReceiver(receiver, getFilter());
        // Seeded after registration, so the first broadcast is compared against the address at
        // registration time.
        currentIP = GetIP(context);
    }

    public static void UnregisterReceiver(Context context) {
        //注销广播
        context.unregisterReceiver(receiver);
    }

    /**
     * One static receiver is shared by register and unregister, so unregistering removes this same
     * instance.
     */
    private static NetBroadcastReceiver receiver = new NetBroadcastReceiver();

    /**
     * 广播监听器
     */
    public static class NetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);

            // 注意，系统中任何一个网络状态发生变化，这里都能监测到，需要区分
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) && !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                String ip = NetworkUtil.GetIP(context);
                // TextUtils.equals treats two nulls as equal, so a null from getLocalIPAddress
                // twice in a row is not reported as a change.
                if(!TextUtils.equals(ip, currentIP)) {
                    Unity3DCallback.notifyIPChanged(currentIP, ip);
                    currentIP = ip;
                }
            }
        }
    }

    private static IntentFilter getFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  // 监听网络
        return intentFilter;
    }

    /**
     * 获取ip地址
     */
    public static String GetIP(Context context) {
        // An address is looked up only when the active network is connected and is either mobile
        // or Wi-Fi; every other case returns fixed status text. The mobile branch can return null
        // from getLocalIPAddress.
        String address = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            if (info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    address = getLocalIPAddress(); // IP地址
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    address = WifiUtil.getIPAddress(context);
                } else {
                    address = "未知地址";
                }
            } else {
                address = "请检测网络是否打开";
            }
        } else {
            address = "已断开网络连接";
        }
        return address;
    }

    /**
     * 获取手机联网ip地址
     */
    public static String getLocalIPAddress() {
        try {
            // Returns the first non-loopback address of the first interface that has one, in
            // enumeration order, and it may be IPv4 or IPv6. Returns null when no such address
            // exists or when listing the interfaces throws.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("", ex.toString());
        }
        return null;
    }

}
