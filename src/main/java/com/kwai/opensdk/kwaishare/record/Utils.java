/*
 * Two lookups that never throw: the free space on a path's file system and the app's version name,
 * each with a neutral fallback value.
 */
package com.kwai.opensdk.kwaishare.record;

import android.content.Context;
import android.os.StatFs;

public class Utils {

    /** Bytes free for the app on the file system holding path; 0 when it cannot be read. */
    public static long getFreeSpaceBytes(String path) {
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (Exception e) {
            // A missing or unreadable path lands here, so callers see 0 bytes free.
            return 0;
        }
    }

    /** The app's versionName; "" when it cannot be read. */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null in the package info, so null also becomes the empty string.
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
