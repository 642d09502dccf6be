/*
 * Reads the battery's instantaneous current through BatteryManager and returns it in milliamperes,
 * rounded to two decimals; it returns 0 below API 21 or when the read fails.
 */
package com.kwai.common.performance.batteryinfo;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;

public class BatteryInfo {
    /**
     * 获取当前设备的电流
     */
    public static float getElectricCurrent(Context context) {
        try {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                long current = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                // CURRENT_NOW is in microamperes, so 1234567 becomes 1234.567 mA, which ×100
                // rounds to 123457, giving 1234.57.
                return (float) Math.round(current / 1000f * 100) / 100;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
