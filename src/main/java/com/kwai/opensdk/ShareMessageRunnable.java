/*
 * Sends a share message through the IKwaiShare plugin using the activity, texts, links, app name
 * and image bytes this object was built with. If the plugin is not available, nothing is sent and
 * no error is reported.
 */
package com.kwai.opensdk;

import android.app.Activity;

import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.interfaces.IKwaiShare;

class ShareMessageRunnable implements Runnable {
    final AllInSDKClientImpl client;
    final Activity activity;
    final String title;
    final String content;
    final String linkUrl;
    final String targetUrl;
    final String appName;
    final byte[] imageData;

    ShareMessageRunnable(AllInSDKClientImpl client, Activity activity, String title, String content, String linkUrl, String targetUrl, String appName, byte[] imageData) {
        this.client = client;
        this.activity = activity;
        this.title = title;
        this.content = content;
        this.linkUrl = linkUrl;
        this.targetUrl = targetUrl;
        this.appName = appName;
        this.imageData = imageData;
    }

    @Override
    public void run() {
        IKwaiShare share = PluginsManager.getInstance().getPluginInstance(IKwaiShare.class);
        // The plugin lookup runs each time this runs, so a plugin registered later is still found.
        if (share != null) {
            share.shareMessage(activity, title, content, linkUrl, targetUrl, appName, imageData);
        }

    }
}
