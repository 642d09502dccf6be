/*
 * When the user agrees in the permission reminder, logs a debug line and runs the client's
 * initAfterAgree with the stored application; nothing runs until that agreement.
 */
package com.kwai.opensdk;

import android.app.Application;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.permission.PermissionRemindManager;

class PermissionAgreeInitListener implements PermissionRemindManager.PermissionAgreeClickListener {
    final AllInSDKClientImpl client;
    final Application application;

    PermissionAgreeInitListener(AllInSDKClientImpl client, Application application) {
        this.client = client;
        this.application = application;
    }

    @Override
    public void onAgree() {
        Flog.d("AllInSDKClient", "wait for have agree");
        client.initAfterAgree(application);
    }
}
