/*
 * Tracks the battery level for the game and forwards low and okay battery events to Unity. A
 * single static receiver is registered and unregistered through the context passed in. While it is
 * registered, each battery-changed broadcast updates the stored level and logs health, plug type,
 * status and other readings. Low and okay broadcasts call Unity3DCallback.notifyBatteryChanged
 * with 0 and 1 respectively.
 */
package com.velvenia.sdo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class BatteryUtil {

    /**
     * One shared instance, so UnregisterReceiver removes exactly the receiver that
     * RegisterReceiver added. On Android, unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private static BatteryChangedReceiver receiver = new BatteryChangedReceiver();
    /**
     * Stays 0 until the first battery-changed broadcast arrives. After that it holds the raw
     * EXTRA_LEVEL value, or -1 if the extra was absent.
     */
    private static int level = 0;

    /**
     * The value is not divided by EXTRA_SCALE, so it is a percentage only when the scale is 100;
     * for example, level 50 with scale 200 returns 50.
     */
    public static int GetLevel() {
	return level;
    }

    public static void RegisterReceiver(Context context) {
	IntentFilter filter = getFilter();
	// ACTION_BATTERY_CHANGED is sticky, so registering delivers the latest battery state at once
	// and fills level without waiting for a change.
	context.registerReceiver(receiver, filter);
    }

    public static void UnregisterReceiver(Context context) {
	context.unregisterReceiver(receiver);
    }

    /** 获得filter **/
    private static IntentFilter getFilter() {
	IntentFilter filter = new IntentFilter();
	filter.addAction(Intent.ACTION_BATTERY_CHANGED);
	filter.addAction(Intent.ACTION_BATTERY_LOW);
	filter.addAction(Intent.ACTION_BATTERY_OKAY);
	return filter;
    }

    public static class BatteryChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	    // Hands the broadcast to the analytics tracking helper before any handling.
	    PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
	    
	    String action = intent.getAction();
	    
	    if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
		System.out.println("BatteryChangedReceiver BATTERY_CHANGED_ACTION---");

		// 获得电池的电压
		int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);

		// 获得电池健康状态
		int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);

		switch (health) {
		case 1:
		    System.out.println("BATTERY_HEALTH_UNKNOWN");
		    break;
		case BatteryManager.BATTERY_HEALTH_GOOD:
		    System.out.println("BATTERY_HEALTH_GOOD");
		    break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
		    System.out.println("BATTERY_HEALTH_OVERHEAT");
		    break;
		case BatteryManager.BATTERY_HEALTH_DEAD:
		    System.out.println("BATTERY_HEALTH_DEAD ");
		    break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
		case 7:
		    System.out.println("BATTERY_HEALTH_COLD");
		    break;
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
		    System.out.println("BATTERY_HEALTH_UNSPECIFIED_FAILURE");
		}
		
		//更新level 
		BatteryUtil.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

		// 获得电量最大值
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		// 获得充电方式(交流充电,USB充电)
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		// Only AC and USB are logged; any other value, such as 0 when running on battery, prints
		// nothing.
		switch (plugged) {
		// 交流电
		case BatteryManager.BATTERY_PLUGGED_AC:
		    System.out.println("BATTERY_PLUGGED_AC");
		    break;
		// USB充电
		case BatteryManager.BATTERY_PLUGGED_USB:
		    System.out.println("BATTERY_PLUGGED_USB ");
		    break;
		}

		// 获得充电状态(充满电,正在充电)
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		switch (status) {
		case BatteryManager.BATTERY_STATUS_UNKNOWN:
		    System.out.println("BATTERY_STATUS_UNKNOWN ");
		    break;
		case BatteryManager.BATTERY_STATUS_CHARGING:
		    System.out.println("BATTERY_STATUS_CHARGING ");
		    break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
		    System.out.println("BATTERY_STATUS_DISCHARGING  ");
		    break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
		    System.out.println("BATTERY_STATUS_NOT_CHARGING ");
		    break;
		case BatteryManager.BATTERY_STATUS_FULL:
		    System.out.println("BATTERY_STATUS_FULL ");
		    break;
		}

		// 获得电池的类型
		String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

		// 获得电池的温度
		int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);

		System.out.println("voltage = " + voltage + " technology = " + technology + " temperature = " + temperature
			+ " level = " + BatteryUtil.level + " scale = " + scale);
	    } else if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_LOW)) {
		System.out.println("BatteryChangedReceiver ACTION_BATTERY_LOW---");
		Unity3DCallback.notifyBatteryChanged(0);
	    } else if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_OKAY)) {
		System.out.println("BatteryChangedReceiver ACTION_BATTERY_OKAY---");
		Unity3DCallback.notifyBatteryChanged(1);
	    }
	}
    }
}
