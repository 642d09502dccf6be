/*
 * Stands in for the share plugin when no channel SDK is present. Every method logs its call
 * through Flog and toasts the same hint to test with a subpackage, and none of them touches the
 * network or a file. The methods need no call order and share no state beyond the log tag.
 */
package com.kwai.common.mock;

import android.app.Activity;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.plugins.IKwaiShareCallback;
import com.kwai.common.plugins.interfaces.IKwaiShare;

import java.io.File;

/**
 * Mock Kwai share: nothing is sent, shown or saved, the tester is told to use a subpackage; a file
 * share answers 1004 (not supported).
 */
public class KwaiMockShare implements IKwaiShare {
    private static final String TAG = "KwaiMockShare";

    @Override
    public void shareMessage(Activity activity, String title, String content, String linkUrl, String targetUrl, String appName, byte[] imageData) {
        Flog.d(TAG, "call mock shareMessage: " + title + " " + linkUrl);
        ToastManager.showToast(activity, "mock share message, please subpackage test");
    }

    @Override
    public void showProfile(Activity activity, String targetOpenId) {
        Flog.d(TAG, "call mock showProfile: " + targetOpenId);
        ToastManager.showToast(activity, "mock show profile, please subpackage test");
    }

    @Override
    public boolean save(Activity activity, File file) {
        Flog.d(TAG, "call mock save: " + file);
        ToastManager.showToast(activity, "mock save, please subpackage test");
        // false is the only result, so a caller that checks the return sees every save as failed.
        return false;
    }

    @Override
    public void share(Activity activity, File file, String exParams, String tag, IKwaiShareCallback callback) {
        Flog.d(TAG, "call mock share: " + file + " " + tag);
        ToastManager.showToast(activity, "mock share, please subpackage test");
        // With a null callback the caller gets no answer at all.
        if (callback != null) {
            callback.onShareResponse(1004, "This method does not support");
        }
    }
}
