/*
 * Reads the app's own metadata through PackageManager: its icon, package name, version name and
 * version code. Each getter has a no-argument form that uses UnityPlayer.currentActivity and a
 * form that takes an Activity. Failures are swallowed and signalled with a sentinel, null for
 * objects and -1 for the version code, so callers must check the result rather than catch
 * exceptions.
 */
package com.velvenia.sdo.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.unity3d.player.UnityPlayer;

public class PackageUtil {
    /**
     * 返回应用图标
     *
     * @return 图标的Bitmap
     */
    public static Bitmap getIcon() {
        return getIconBitmap(UnityPlayer.currentActivity);
    }

    /**
     * 返回应用图标
     *
     * @param context 上下文
     * @return 图标的Bitmap
     */
    public static Bitmap getIconBitmap(Activity context) {
        // Icons that are not BitmapDrawables, such as vector or adaptive icons, are rasterized
        // onto a new bitmap; a BitmapDrawable's bitmap is returned as is.
        Drawable drawable = getIconDrawable(context);
        if (drawable != null) {
            if (!(drawable instanceof BitmapDrawable)) {
                // Intrinsic size is -1 for drawables that have none, so Math.max clamps each side
                // to at least 1 pixel; for example, -1 by -1 becomes a 1×1 bitmap, since
                // createBitmap rejects sizes that are not positive.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                        Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Bounds must be set before draw; otherwise the drawable draws into an empty
                // rectangle and the bitmap stays blank.
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                return bitmap;
            }
            BitmapDrawable bd = ((BitmapDrawable) drawable);
            if (bd != null) {
                return bd.getBitmap();
            }
        }
        return null;
    }

    /**
     * 返回应用图标
     *
     * @param context 上下文
     * @return 图标的Drawable
     */
    public static Drawable getIconDrawable(Activity context) {
        try {
            String packname = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            // Flags 0 requests no extra metadata. The icon is loaded from the ApplicationInfo
            // through the same PackageManager.
            ApplicationInfo info = pm.getApplicationInfo(packname, 0);
            return info.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取应用程序的包名
     *
     * @return 包名
     */
    public static String getPackageName() {
        return getPackageName(UnityPlayer.currentActivity);
    }

    /**
     * 获取应用程序的包名
     *
     * @param context 上下文
     * @return 包名
     */
    public static String getPackageName(Activity context) {
        // Returns null instead of throwing, for example when the no-argument form runs before
        // currentActivity is set.
        try {
            return context.getPackageName();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取应用程序的版本名
     *
     * @return 版本名
     */
    public static String getVersionName() {
        return getVersionName(UnityPlayer.currentActivity);
    }

    /**
     * 获取应用程序的版本名
     *
     * @param context 上下文
     * @return 版本名
     */
    public static String getVersionName(Activity context) {
        try {
            String pkName = context.getPackageName();
            // versionName is null when the manifest sets none, and callers see that the same way
            // as a failure.
            return context.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取应用程序的版本号
     *
     * @return 版本号
     */
    public static int getVersionCode() {
        return getVersionCode(UnityPlayer.currentActivity);
    }

    /**
     * 获取应用程序的版本号
     *
     * @param context 上下文
     * @return 版本号
     */
    public static int getVersionCode(Activity context) {
        try {
            String pkName = context.getPackageName();
            // Returns -1 on failure; otherwise returns the integer versionCode from the package
            // info.
            return context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }
}
