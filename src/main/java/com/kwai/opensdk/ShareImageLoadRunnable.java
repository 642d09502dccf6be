/*
 * Loads the share image from a web URL, a resource id, a local file URL or a plain path, converts
 * it to bytes, then hands all share fields and those bytes to the client's shareMessageToBuddy.
 * Loading errors are caught, so the share still goes ahead with null image data.
 */
package com.kwai.opensdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.kwai.common.GlobalData;
import com.kwai.common.utils.BitmapUtil;
import com.kwai.common.utils.UrlUtils;

import java.net.URL;

class ShareImageLoadRunnable implements Runnable {
    final AllInSDKClientImpl client;
    final String imageUrl;
    final Activity activity;
    final String title;
    final String content;
    final String linkUrl;

    final String targetUrl;
    final String appName;

    ShareImageLoadRunnable(AllInSDKClientImpl client, String iconUrl, Activity activity, String title, String content, String linkUrl, String targetUrl, String appName) {
        this.client = client;
        this.imageUrl = iconUrl;
        this.activity = activity;
        this.title = title;
        this.content = content;
        this.linkUrl = linkUrl;
        this.targetUrl = targetUrl;
        this.appName = appName;
    }

    @Override
    public void run() {
        // Stays null unless a bitmap is loaded and converted.
        byte[] result = null;
        try {
            Bitmap bitmap;
            if (UrlUtils.isHttpUrl(this.imageUrl)) {
                bitmap = BitmapUtil.getBitmapFromNet(new URL(this.imageUrl));
            } else if (UrlUtils.isResUrl(this.imageUrl)) {
                // The string is parsed as an integer resource id; a non-numeric string throws
                // NumberFormatException, which is caught below and leaves the image null.
                bitmap = BitmapFactory.decodeResource(GlobalData.getContext().getResources(), Integer.parseInt(this.imageUrl));
            } else if (UrlUtils.isLocalFileUrl(this.imageUrl)) {
                bitmap = BitmapUtil.getBitmapFormLocal(this.imageUrl.substring(7));
            } else {
                // Anything else is treated as a local path and used unchanged.
                bitmap = BitmapUtil.getBitmapFormLocal(this.imageUrl);
            }

            if (bitmap != null) {
                result = BitmapUtil.bitmap2Bytes(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when loading failed or no bitmap was found, passing null image bytes.
        this.client.shareMessageToBuddy(this.activity, this.title, this.content, this.linkUrl, this.targetUrl, this.appName, result);
    }
}
