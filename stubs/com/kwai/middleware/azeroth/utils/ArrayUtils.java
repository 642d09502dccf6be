// Stand-in for the Azeroth middleware's array helper.
package com.kwai.middleware.azeroth.utils;

import java.util.ArrayList;
import java.util.Arrays;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static <T> ArrayList<T> asArrayList(T[] array) {
        return array == null ? new ArrayList<T>() : new ArrayList<>(Arrays.asList(array));
    }
}
