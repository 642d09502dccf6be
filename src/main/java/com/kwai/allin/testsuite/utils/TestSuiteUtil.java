/*
 * Static helpers with no shared state: the asset image comes from the download view, the
 * orientation from the current configuration, the signing digest from the package info, and the
 * copied text goes to the system clipboard.
 */
package com.kwai.allin.testsuite.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.kwai.common.assetsdownloader.view.KwaiDownloadProcessView;

import java.security.MessageDigest;

/** Helpers of the test-suite panels: asset images, orientation, the signing MD5, the clipboard. */
public class TestSuiteUtil {

    /** An image from the app's assets; null when it cannot be read. */
    public static Bitmap getAssetsBitmap(String fileName) {
        return KwaiDownloadProcessView.getAssetsBitmap(fileName);
    }

    public static boolean isLand(Context context) {
        // Only LANDSCAPE counts; portrait and undefined orientations give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The MD5 of the app's signing certificate in lower-case hex, "" when it cannot be read. */
    @SuppressWarnings("deprecation")
    public static String getSignMd5Str(Context context) {
        try {
            // Only the first signature is hashed, so an app with several signers reports its first
            // one.
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray())) {
                // Each byte becomes two zero-padded lowercase hex digits, so the 16-byte digest
                // gives 32 characters; e.g. byte 0x0a appends "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no clipboard service the call does nothing.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("test_suite", text));
        }
    }
}
