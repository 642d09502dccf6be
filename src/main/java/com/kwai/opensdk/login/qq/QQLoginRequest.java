/*
 * Checks that the QQ app is installed and new enough for login, and starts a login through
 * QQSSOActivity. appInstalled reads the installed package's versionName and accepts a major
 * version above 4, or version 4 with a minor of at least 1. Each failure path sets result to false
 * and a reason string, and the reason is logged whatever the outcome. execute passes the activity,
 * scope string and callback to QQSSOActivity.start and turns any exception into false.
 */
package com.kwai.opensdk.login.qq;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.kwai.opensdk.platform.ILoginRequest;
import com.kwai.opensdk.platform.ILoginResponse;

public class QQLoginRequest implements ILoginRequest {

    private static final java.lang.String PACKAGE_QQ = "com.tencent.mobileqq";

    @Override
    public boolean appInstalled(Context ctx) {
        String errorMessage = "";
        boolean result = true;
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(PACKAGE_QQ, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                errorMessage = "package get error";
                result = false;
            }
            // A NameNotFoundException also leaves pi null, so this branch replaces the earlier
            // message with the not-found one.
            if (pi == null) {
                result = false;
                errorMessage = "package not found";
            }else {
                String version = pi.versionName;

                try {
                    // QQ 4.1 or newer is required
                    String[] versionArray = version.split("\\.");
                    // For "8.2.0", 8 > 4 gives true. For "4.0.5", the major is 4 but 0 < 1, so it
                    // gives false. For "4", reading versionArray[1] throws out of bounds, and the
                    // catch below reports a parse error.
                    result = Integer.parseInt(versionArray[0]) > 4 || (Integer.parseInt(versionArray[0]) == 4 && Integer.parseInt(versionArray[1]) >= 1);
                    if (!result){
                        errorMessage = "version not support " + version;
                    }
                } catch (Exception ex) {
                    errorMessage = "version parse error " + version;
                    ex.printStackTrace();
                    result = false;
                }
            }
        } catch (Throwable t) {
            errorMessage = "unknown " + Log.getStackTraceString(t);
            t.printStackTrace();
            result = false;
        }
        Log.d("QQ_check", errorMessage);
        return result;
    }

    @Override
    public boolean execute(Activity activity, String params, ILoginResponse resp) {
        try {
            return QQSSOActivity.start(activity, params, resp);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
