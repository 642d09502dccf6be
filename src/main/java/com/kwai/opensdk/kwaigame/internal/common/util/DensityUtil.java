/*
 * Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, and
 * adding 0.5 gives 28 px.
 */
package com.kwai.opensdk.kwaigame.internal.common.util;

import android.content.Context;

/** dp to pixels for the context's screen. */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
