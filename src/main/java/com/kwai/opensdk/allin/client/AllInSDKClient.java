package com.kwai.opensdk.allin.client;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllInUserInfoListener;

/** The SDK's static entry points, handed on to the SDK's managers. */
public class AllInSDKClient {

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void onConfigurationChanged(Activity activity, Configuration configuration) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void getUserInfo(AllInUserInfoListener listener) {
        KwaiUserDispatcher.getInstance().queryUserInfo(listener);
    }
}
