package com.kwai.common.plugins.interfaces;

import android.app.Activity;

/**
 * The Kwai share plugin: shares a message (link card) to a Kwai friend.
 */
public interface IKwaiShare {
    void shareMessage(Activity activity, String title, String content, String linkUrl, String targetUrl, String appName, byte[] imageData);
}
