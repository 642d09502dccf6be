/*
 * Asks for the `READ_PHONE_STATE` permission and reports the outcome to a static listener, then
 * finishes itself. `startActivity` launches the activity and stores the listener. `onCreate`
 * reports a grant at once below Android M, where runtime permission prompts do not exist. On M and
 * above it requests the permission and waits for `onRequestPermissionsResult`. The listener is
 * shared by all launches; each call to `startActivity` replaces it, and it is never cleared.
 */
package com.kwai.opensdk.phonelogin.pwfree;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.utils.PermissionUtil;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class PhoneStateRequestActivity extends Activity {

    private static PhoneStateRequestListener sListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `requestPermission` returns true when a runtime prompt was started; only then does the
        // activity stay open to receive the result.
        if (!requestPermission()) {
            if (sListener != null) {
                sListener.onGrant();
            }
            this.finish();
        }
    }

    private boolean requestPermission() {
        // `VERSION_CODES.M` is API 23, the first level with runtime permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //申请读取手机状态权限
            PermissionUtil.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                    },
                    PermissionUtil.PermissionType.READ_PHONE_STATE
            );
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //授权结果回调
        CommonConfigManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (sListener != null) {
            // A grant is reported only when the request code matches and the first result is
            // granted. Any other request code, or an empty result array such as from a dismissed
            // prompt, is reported as a rejection.
            if (requestCode == PermissionUtil.PermissionType.READ_PHONE_STATE.getRequestCode() &&
                    grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sListener.onGrant();
            } else {
                sListener.onReject();
            }
        }
        this.finish();
    }

    public static void startActivity(Activity activity, PhoneStateRequestListener listener) {
        Intent intent = new Intent(activity, PhoneStateRequestActivity.class);
        activity.startActivity(intent);
        sListener = listener;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }

    public interface PhoneStateRequestListener {
        void onGrant();

        void onReject();
    }
}
