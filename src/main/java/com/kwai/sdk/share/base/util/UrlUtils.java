package com.kwai.sdk.share.base.util;

import android.text.TextUtils;

/**
 * What a share image string names: a resource id (digits only), a web URL, or a file:// URL.
 */
public class UrlUtils {

    public static boolean isResUrl(String url) {
        return !TextUtils.isEmpty(url) && TextUtils.isDigitsOnly(url);
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isLocalFileUrl(String url) {
        return url != null && url.startsWith("file://");
    }
}
