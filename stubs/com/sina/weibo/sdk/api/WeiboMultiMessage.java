// Stand-in for the Weibo SDK: a message shared to Weibo (a web page and/or an image).
package com.sina.weibo.sdk.api;

import android.text.TextUtils;

public class WeiboMultiMessage {
    public WebpageObject mediaObject;
    public ImageObject imageObject;

    /** True when the message holds a web page with its link, or an image. */
    public boolean checkArgs() {
        // Sizes and lengths go unchecked here, unlike the Weibo SDK.
        boolean web = mediaObject != null && !TextUtils.isEmpty(mediaObject.actionUrl);
        boolean image = imageObject != null && (imageObject.imageData != null || !TextUtils.isEmpty(imageObject.imagePath));
        return web || image;
    }
}
