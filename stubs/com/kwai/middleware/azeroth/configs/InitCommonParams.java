// Stand-in for the Azeroth middleware: the common parameters the app gives it at init (app,
// device, user, passport, locale, privacy).
package com.kwai.middleware.azeroth.configs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public interface InitCommonParams {
    Application getContext();

    boolean isDebugMode();

    String getVersion();

    String getUserId();

    boolean isLogined();

    String getPassportServiceToken();

    String getPassportServiceID();

    String getPassportPassToken();

    String getPassportServiceSecurity();

    String getGlobalId();

    String getChannel();

    double getLongitude();

    double getLatitude();

    String getMcc();

    String getCountryIso();

    String getLanguage();

    String getDeviceId();

    String getManufacturerAndModel();

    String getPlatform();

    String getOaid();

    String getAppVersion();

    SharedPreferences getSharedPreferences(String name, int mode);

    String getProductName();

    String getSysRelease();

    boolean isSensitiveParamsEncrypted();

    boolean isLowPhone();

    String getHotFixPatchVersion();

    boolean isAgreePrivacy();

    boolean enableSyncConfig();

    boolean isTestMode();

    Intent createIntentWithAnyUri(Context packageContext, Uri uri);

    Intent createIntentWithAnyUri(Context packageContext, Uri uri, boolean isLoginedOnly, boolean isForceOtherAlm);
}
