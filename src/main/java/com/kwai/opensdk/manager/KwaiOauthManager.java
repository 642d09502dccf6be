/*
 * Probes the package manager for the two apps in a fixed order, Kwai first. isKwaiAppInstalled
 * only checks that an app is present. isKwaiAppSupportAPI asks whether an activity of that app
 * answers its scheme and stores the first match in oauthScheme, which getOauthScheme returns. Run
 * the probe before reading the scheme.
 */
package com.kwai.opensdk.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.config.CommonConfig;

/**
 * Finds the maker's app (Kwai, then Kwai Nebula) that can answer an OAuth login, and remembers its
 * authorization scheme for GameKwaiLoginRequest.
 */
public class KwaiOauthManager {

    /**
     * PACKAGES and SCHEMES are paired by index, so both must keep the same length and order.
     */
    private static final String[] PACKAGES = {KwaiGameConstant.PACKAGE_NAME_KWAI, KwaiGameConstant.PACKAGE_NAME_NEBULA};
    private static final String[] SCHEMES = {KwaiGameConstant.APP_SCHEME_KWAI, KwaiGameConstant.APP_SCHEME_NEBULA};

    /**
     * Empty until isKwaiAppSupportAPI finds an app that handles its scheme.
     */
    private static volatile String oauthScheme;

    public static String getOauthScheme() {
        return oauthScheme;
    }

    /**
     * Whether either app is installed, whether or not it can handle the login.
     */
    public static boolean isKwaiAppInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : PACKAGES) {
            try {
                // getPackageInfo throws NameNotFoundException for a missing package, and the loop
                // moves on to the next one.
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // try the next app
            }
        }
        return false;
    }

    /**
     * Looks for the first app whose authorization scheme resolves to one of its activities and
     * keeps that scheme. A failed probe leaves an earlier scheme as it was.
     */
    public static boolean isKwaiAppSupportAPI(Context context) {
        PackageManager pm = context.getPackageManager();
        for (int i = 0; i < PACKAGES.length; i++) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SCHEMES[i]));
            // setPackage limits the match to that app, so another app claiming the same scheme
            // does not count.
            intent.setPackage(PACKAGES[i]);
            if (!pm.queryIntentActivities(intent, 0).isEmpty()) {
                // volatile, so a scheme set on one thread is seen by others.
                oauthScheme = SCHEMES[i];
                return true;
            }
        }
        return false;
    }

    /**
     * 1 when an installed app answers the authorization scheme, 0 otherwise.
     */
    public static int getKwaiAppSupportAPILevel(Context context) {
        // Runs the full probe, so it also updates the stored scheme.
        return isKwaiAppSupportAPI(context) ? 1 : 0;
    }

    /**
     * The app can ask for an OAuth login only once it has an app id.
     */
    public static boolean validateApp(Context context) {
        // Only checks that an app id is present; context is not used.
        return !TextUtils.isEmpty(CommonConfig.getInstance().getAppId());
    }
}
