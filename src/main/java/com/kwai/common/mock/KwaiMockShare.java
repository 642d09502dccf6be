package com.kwai.common.mock;

import android.app.Activity;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.plugins.interfaces.IKwaiShare;

/**
 * Mock Kwai share: a message share is not sent, the tester is told to use a subpackage.
 */
public class KwaiMockShare implements IKwaiShare {
    private static final String TAG = "KwaiMockShare";

    @Override
    public void shareMessage(Activity activity, String title, String content, String linkUrl, String targetUrl, String appName, byte[] imageData) {
        Flog.d(TAG, "call mock shareMessage: " + title + " " + linkUrl);
        ToastManager.showToast(activity, "mock share message, please subpackage test");
    }
}
