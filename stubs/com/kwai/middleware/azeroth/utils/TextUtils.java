// Stand-in for the Azeroth middleware's text helper.
package com.kwai.middleware.azeroth.utils;

public final class TextUtils {
    private TextUtils() {
    }

    public static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }
}
