// Stand-in for the Azeroth middleware's sampling: an event is kept with the given probability.
package com.kwai.middleware.azeroth.utils;

import java.util.Random;

public final class SampleUtils {
    private static final Random RANDOM = new Random();

    private SampleUtils() {
    }

    public static boolean sample(float ratio) {
        return ratio >= 1f || (ratio > 0f && RANDOM.nextFloat() < ratio);
    }
}
