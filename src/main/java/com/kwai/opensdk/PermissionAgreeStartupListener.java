/*
 * When the user agrees in the permission reminder, runs the client's startupAfterAgree with the
 * stored application; nothing runs until that agreement.
 */
package com.kwai.opensdk;

import android.app.Application;

import com.kwai.common.permission.PermissionRemindManager;

class PermissionAgreeStartupListener implements PermissionRemindManager.PermissionAgreeClickListener {
    final AllInSDKClientImpl client;
    final Application application;

    PermissionAgreeStartupListener(AllInSDKClientImpl client, Application application) {
        this.client = client;
        this.application = application;
    }

    @Override
    public void onAgree() {
        client.startupAfterAgree(application);
    }
}
