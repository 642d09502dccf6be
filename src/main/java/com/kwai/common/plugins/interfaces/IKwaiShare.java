/*
 * Contract the Kwai share plugin implements; every call takes the calling Activity, and only share
 * reports asynchronously through a callback.
 */
package com.kwai.common.plugins.interfaces;

import android.app.Activity;

import com.kwai.common.plugins.IKwaiShareCallback;

import java.io.File;

/**
 * The Kwai share plugin: shares a message (link card) to a Kwai friend, shows a Kwai user's profile,
 * saves a file to Kwai and shares a file to Kwai (the result reaches the callback).
 */
public interface IKwaiShare {
    void shareMessage(Activity activity, String title, String content, String linkUrl, String targetUrl, String appName, byte[] imageData);

    void showProfile(Activity activity, String targetOpenId);

    /**
     * The returned boolean is the only outcome of a save, while share hands its outcome to the
     * callback instead.
     */
    boolean save(Activity activity, File file);

    void share(Activity activity, File file, String exParams, String tag, IKwaiShareCallback callback);
}
