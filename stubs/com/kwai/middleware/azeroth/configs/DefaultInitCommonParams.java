// Stand-in for the Azeroth middleware: common parameters with defaults taken from the app's
// context and the device; an app overrides what it knows (user, passport, ids, ...). Without a
// user or passport the values are empty and the user counts as logged out.
package com.kwai.middleware.azeroth.configs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

public abstract class DefaultInitCommonParams implements InitCommonParams {

    @Override
    public abstract Application getContext();

    @Override
    public boolean isDebugMode() {
        return false;
    }

    /** The app's versionName. */
    @Override
    public String getVersion() {
        return getAppVersion();
    }

    @Override
    public String getUserId() {
        return "";
    }

    @Override
    public boolean isLogined() {
        return false;
    }

    @Override
    public String getPassportServiceToken() {
        return "";
    }

    @Override
    public String getPassportServiceID() {
        return "";
    }

    @Override
    public String getPassportPassToken() {
        return "";
    }

    @Override
    public String getPassportServiceSecurity() {
        return "";
    }

    @Override
    public String getGlobalId() {
        return "";
    }

    @Override
    public String getChannel() {
        return "";
    }

    @Override
    public double getLongitude() {
        return 0;
    }

    @Override
    public double getLatitude() {
        return 0;
    }

    @Override
    public String getMcc() {
        return "";
    }

    @Override
    public String getCountryIso() {
        return Locale.getDefault().getCountry();
    }

    @Override
    public String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    @Override
    public String getDeviceId() {
        return "";
    }

    @Override
    public String getManufacturerAndModel() {
        return Build.MANUFACTURER + "(" + Build.MODEL + ")";
    }

    @Override
    public String getPlatform() {
        return "android";
    }

    @Override
    public String getOaid() {
        return "";
    }

    @Override
    public String getAppVersion() {
        try {
            Context context = getContext();
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return getContext().getSharedPreferences(name, mode);
    }

    /** The app's package. */
    @Override
    public String getProductName() {
        return getContext().getPackageName();
    }

    @Override
    public String getSysRelease() {
        return "ANDROID_" + Build.VERSION.RELEASE;
    }

    @Override
    public boolean isSensitiveParamsEncrypted() {
        return false;
    }

    @Override
    public boolean isLowPhone() {
        return false;
    }

    @Override
    public String getHotFixPatchVersion() {
        return "";
    }

    @Override
    public boolean isAgreePrivacy() {
        return false;
    }

    @Override
    public boolean enableSyncConfig() {
        return false;
    }

    @Override
    public boolean isTestMode() {
        return false;
    }

    @Override
    public Intent createIntentWithAnyUri(Context packageContext, Uri uri) {
        return createIntentWithAnyUri(packageContext, uri, false, false);
    }

    /** A view intent for the URI; in a new task when the last flag asks for one. */
    @Override
    public Intent createIntentWithAnyUri(Context packageContext, Uri uri, boolean isLoginedOnly, boolean isForceOtherAlm) {
        if (uri == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (isForceOtherAlm) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
