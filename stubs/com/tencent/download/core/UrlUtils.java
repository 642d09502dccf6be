// Stand-in for the Tencent download SDK's URL helper (cloud-storage outside code).
package com.tencent.download.core;

import java.net.URI;

public class UrlUtils {
    /** The host part of the URL, or null when it has none or cannot be parsed. */
    public static String getHost(String url) {
        if (url == null) {
            return null;
        }
        try {
            return new URI(url.trim()).getHost();
        } catch (Exception e) {
            return null;
        }
    }
}
