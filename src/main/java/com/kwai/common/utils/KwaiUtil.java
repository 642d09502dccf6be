/*
 * Converts dp to pixels using the density of the app context when GlobalData holds one, otherwise
 * the system density.
 */
package com.kwai.common.utils;

import android.content.res.Resources;

import com.kwai.common.GlobalData;

/** Small view helpers. */
public class KwaiUtil {

    /** Density-independent pixels to pixels on this screen, rounded. */
    public static int dp2px(float dp) {
        float density = GlobalData.getContext() != null
                ? GlobalData.getContext().getResources().getDisplayMetrics().density
                : Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which is 28.
        return (int) (dp * density + 0.5f);
    }
}
