/*
 * A single static helper that turns an activity full-screen and, from Android P, lets its content
 * run into the cutout.
 */
package com.kwai.sdk;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/** Screens with a notch (display cutout). */
public class NotchUtils {

    /** Lays the activity out over the whole screen, the cutout included, with the status bar hidden. */
    public static void fullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // layoutInDisplayCutoutMode exists only from API 28; older devices get just the
        // full-screen flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
        // Sets the decor's system UI flags to LAYOUT_FULLSCREEN alone, replacing any flags set
        // before.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
