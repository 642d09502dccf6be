/*
 * Converts dp to pixels by the display density, rounding half up.
 */
package com.kwai.allin.ad.base;

import android.content.Context;

/** View sizes for the ad views. */
public class ViewUtil {

    public static int dip2px(Context context, float dp) {
        // E.g. 10 dp at density 2.75: 27.5 + 0.5 = 28.0, cast to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
