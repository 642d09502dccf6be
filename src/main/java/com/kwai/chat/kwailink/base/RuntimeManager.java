/*
 * Static runtime flags for the link process: the background flag is a volatile that callers set
 * and read, while power-save mode is queried live from PowerManager through the global context.
 */
package com.kwai.chat.kwailink.base;

import android.content.Context;
import android.os.PowerManager;

/**
 * Runtime state of the link process: whether the client is in the background and whether the
 * device is saving power.
 */
public class RuntimeManager {
    private static volatile boolean sBackground = false;

    public static boolean isBackground() {
        return sBackground;
    }

    public static void setBackground(boolean background) {
        sBackground = background;
    }

    public static boolean isPowerSave() {
        // False while neither init nor setContext has supplied a context, and also when the power
        // service is missing.
        Context context = KwaiLinkGlobal.getContext();
        if (context == null) {
            return false;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isPowerSaveMode();
    }
}
