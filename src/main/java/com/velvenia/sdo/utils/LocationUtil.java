/*
 * Logs GPS fixes for the app. Register reads the last known GPS position and logs it through
 * markCurrLocation if one exists, then subscribes the shared static listener so that each later
 * fix goes through the same logging path. The listener's other callbacks only log provider enable,
 * disable and status events. No position is stored, so the class keeps no state besides the
 * listener itself.
 */
package com.velvenia.sdo.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

public class LocationUtil {

    private static String TAG = "LocationUtil";
    public LocationUtil() {

    }

    /**
     * GPS 监听器
     */
    private static LocationListener listener = new LocationListener() {
        /**
         * 位置变化
         */
        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "位置信息变化");
            markCurrLocation(location);
        }

        /**
         * GPS启用
         */
        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "GPS开启");
        }

        /**
         * GPS禁用
         */
        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "GPS禁用");
        }

        /**
         * GPS状态变化
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "GPS状态变化");
            // Status codes other than the three listed fall through the switch without a further
            // log line.
            switch (status) {
                //GPS状态为可见时
                case LocationProvider.AVAILABLE:
                    Log.d(TAG, "当前GPS状态为可见状态");
                    break;
                //GPS状态为服务区外时
                case LocationProvider.OUT_OF_SERVICE:
                    Log.d(TAG, "当前GPS状态为服务区外状态");
                    break;
                //GPS状态为暂停服务时
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.d(TAG, "当前GPS状态为暂停服务状态");
                    break;
            }
        }
    };

    /**
     * Location permission must already be granted. The cached fix is logged first so that a value
     * appears before the first update arrives.
     */
    public static void Register(Context context) {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null) {
            markCurrLocation(location);
        }
        // Updates are requested no more often than every 5000 ms, and only after a move of at
        // least 5 metres; calling Register again reuses the same listener.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5, listener);
    }

    /**
     * Writes the time, longitude, latitude and altitude at info level; nothing is kept or
     * returned.
     */
    private static void markCurrLocation(Location location){
        float accuracy = location.getAccuracy();//精度
        Log.i(TAG, "全部信息：" + location.toString());
        Log.i(TAG, "时间：" + location.getTime());
        Log.i(TAG, "经度：" + location.getLongitude());
        Log.i(TAG, "纬度：" + location.getLatitude());
        Log.i(TAG, "海拔：" + location.getAltitude());
    }
}
