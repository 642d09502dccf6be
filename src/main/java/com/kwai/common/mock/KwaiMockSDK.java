/*
 * ISdk whose onInit does no real setup: it always logs, and only when MockSDKClient.isMock() is
 * true does it show a toast through the app context from GlobalData.
 */
package com.kwai.common.mock;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.plugins.interfaces.ISdk;

/**
 * Mock channel SDK: its init only logs, and tells the tester in mock mode.
 */
public class KwaiMockSDK implements ISdk {
    private static final String TAG = "KwaiMockSDK";

    @Override
    public void onInit() {
        Flog.d(TAG, "call mock onInit");
        if (MockSDKClient.isMock()) {
            ToastManager.showToast(GlobalData.getContext(), "mock sdk init, please subpackage test");
        }
    }
}
