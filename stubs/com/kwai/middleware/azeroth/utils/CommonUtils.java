// Stand-in for the Azeroth middleware's shared helpers: its Gson.
package com.kwai.middleware.azeroth.utils;

import com.google.gson.Gson;

public final class CommonUtils {
    public static final Gson GSON = new Gson();

    private CommonUtils() {
    }
}
