/*
 * Holds a table indexed by FeaturesListType ordinal in which FEED_BACK maps to 1 and every other
 * entry stays 0.
 */
package com.kwai.opensdk;

import com.kwai.common.FeaturesListType;

class FeaturesListSwitchMap {
    static final int[] $SwitchMap$com$kwai$common$FeaturesListType = new int[FeaturesListType.values().length];

    static {
        // If FEED_BACK is absent at runtime, the error is swallowed and its entry stays 0.
        try {
            $SwitchMap$com$kwai$common$FeaturesListType[FeaturesListType.FEED_BACK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
    }
}
