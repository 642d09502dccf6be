package com.kwai.common.internal.web;

import android.os.Process;

import com.kwai.common.GlobalData;
import com.kwai.common.utils.AllInSdkUtil;

public class KwaiRemoteWebViewActivity extends KwaiWebViewActivity {

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the separate web process once this activity is gone
        if (!AllInSdkUtil.isMainProcess(GlobalData.getContext())) {
            Process.killProcess(Process.myPid());
        }
    }
}
