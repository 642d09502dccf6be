/*
 * Classifies an image reference by its text; every check returns false for null or empty input, so
 * callers can test the kinds in any order.
 */
package com.kwai.common.utils;

import android.text.TextUtils;

/**
 * Kinds of image reference: a web address, a resource id (digits only) or a file:// address.
 */
public class UrlUtils {

    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean isResUrl(String url) {
        // isDigitsOnly makes "12345" a resource id, but not "-1" or "12a".
        return !TextUtils.isEmpty(url) && TextUtils.isDigitsOnly(url);
    }

    public static boolean isLocalFileUrl(String url) {
        return !TextUtils.isEmpty(url) && url.toLowerCase().startsWith("file://");
    }
}
