/*
 * Handler bound to a given looper that reacts only to message code 100, by fetching the ISdk
 * plugin, calling its onInit and logging that initialization ran after the permission request.
 */
package com.kwai.opensdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.interfaces.ISdk;

class PostPermissionInitHandler extends Handler {
    final AllInSDKClientImpl client;

    PostPermissionInitHandler(AllInSDKClientImpl client, Looper looper) {
        super(looper);
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages with any other code are ignored.
        if (msg.what == 100) {
            ISdk sdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
            // If no ISdk plugin is registered, nothing is initialized and nothing is logged.
            if (sdk != null) {
                sdk.onInit();
                Flog.d("AllInSDKClient", "申请权限后初始化");
            }
        }
    }
}
