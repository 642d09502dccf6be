package com.kwai.opensdk.kwaigame.internal.common.util;

import android.content.Context;

/** Converts dp to pixels with the context's screen density. */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
