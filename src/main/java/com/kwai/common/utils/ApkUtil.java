/*
 * Computes a fingerprint of the app's own signing certificate through GlobalData's context. The
 * encoded bytes of the first signature go through MD5 and are then hex-encoded by
 * MD5Utils.toHexString. Every failure, from a missing context to an unknown package or digest
 * error, is caught and gives "" instead of an exception.
 */
package com.kwai.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.kwai.common.GlobalData;

import java.security.MessageDigest;

/** Facts about the app's own package. */
public class ApkUtil {

    /** The MD5 of the app's signing certificate, as hex; "" when it cannot be read. */
    public static String getApkSign() {
        Context context = GlobalData.getContext();
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // GET_SIGNATURES fills this array; only index 0 is hashed, so any further certificates
            // are ignored.
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            return MD5Utils.toHexString(MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray()));
        } catch (Exception e) {
            return "";
        }
    }
}
