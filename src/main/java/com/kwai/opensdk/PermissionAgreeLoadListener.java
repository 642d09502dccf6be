/*
 * When the user agrees in the permission reminder, runs the client's loadAfterAgree with the
 * stored application; nothing runs until that agreement.
 */
package com.kwai.opensdk;

import android.app.Application;

import com.kwai.common.permission.PermissionRemindManager;

class PermissionAgreeLoadListener implements PermissionRemindManager.PermissionAgreeClickListener {
    final AllInSDKClientImpl client;
    final Application application;

    PermissionAgreeLoadListener(AllInSDKClientImpl client, Application application) {
        this.client = client;
        this.application = application;
    }

    @Override
    public void onAgree() {
        client.loadAfterAgree(application);
    }
}
