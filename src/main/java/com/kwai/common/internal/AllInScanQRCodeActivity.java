/*
 * Runs one scan as a short-lived activity with no transition animations. start stores the listener
 * in a static field and launches the activity. onCreate clears any old picture and then either
 * asks for CAMERA or goes straight to capture, and the capture result is decoded with ZXing. Every
 * path ends in answer, which hands the result to the stored listener once and finishes the
 * activity. Because the listener is static, a later start replaces it.
 */
package com.kwai.common.internal;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.file.FileProvider;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.user.AllinScanQRCodeListener;

import java.io.File;
import java.util.Collections;

/**
 * Scans a QR code: opens the camera app's image-capture screen (once the camera permission is
 * granted), which writes the picture to a file the SDK's file provider hands it, then decodes the
 * code in that picture. The listener hears 0 and the code's text, 6002 on a cancel, 6001 when no
 * code can be read or the camera is refused (the share result codes).
 */
public class AllInScanQRCodeActivity extends Activity {
    private static final String TAG = "AllInScanQRCodeActivity";
    /**
     * Only REQUEST_CAPTURE is checked in onActivityResult; results for any other request code are
     * ignored.
     */
    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_FAIL = 6001;
    private static final int CODE_CANCEL = 6002;

    /** The listener of the scan in progress, answered once and then dropped. */
    private static AllinScanQRCodeListener sListener;

    public static void start(AllinScanQRCodeListener listener) {
        sListener = listener;
        // Prefers the game's main activity. With only an application context, Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        Context context = GlobalData.getMainActivity() != null ? GlobalData.getMainActivity() : GlobalData.getContext();
        Intent intent = new Intent(context, AllInScanQRCodeActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * One fixed file in the app's cache directory, so each scan overwrites the previous picture.
     */
    private File picture() {
        return new File(getCacheDir(), "allin_qr_scan.jpg");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no animations the screen change is not visible; finish does the same on the way
        // out.
        overridePendingTransition(0, 0);
        // A non-null saved state means the activity was recreated while the capture request was
        // already pending. Starting again would open a second camera, and the pending result still
        // arrives through onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        // Deleting a stale picture keeps a capture that writes nothing from being decoded from an
        // earlier scan's file.
        picture().delete();
        // The camera app opens for this app only once CAMERA, which the manifest declares, is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The flow continues in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        capture();
    }

    private void capture() {
        // The authority is built from the package name, so it must match the provider entry
        // declared for this app.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".allin.fileprovider", picture());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // When no app handles image capture, this throws ActivityNotFoundException, a
            // RuntimeException, which the catch turns into a failure answer.
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (RuntimeException e) {
            // No camera app.
            answer(CODE_FAIL, "fail:" + e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because only CAMERA was requested. An empty array,
        // which Android gives when the request is interrupted, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            capture();
        } else {
            answer(CODE_FAIL, "fail:camera permission denied");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // The picture is read from the file named in EXTRA_OUTPUT, not from data, so RESULT_OK is
        // the only signal taken from the camera app.
        if (resultCode != RESULT_OK) {
            answer(CODE_CANCEL, "cancel");
            return;
        }
        // decodeFile returns null for a missing or unreadable file, and decode turns that into the
        // no-code failure.
        String text = decode(BitmapFactory.decodeFile(picture().getPath()));
        // The file is deleted right after decoding, whatever the outcome.
        picture().delete();
        if (text == null) {
            answer(CODE_FAIL, "fail:no QR code in the picture");
        } else {
            answer(CODE_SUCCESS, text);
        }
    }

    /** The text of the QR code in the bitmap, null when there is no bitmap or no readable code. */
    private static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per ARGB pixel at full resolution. Example: a 4000x3000 picture needs 12,000,000
        // ints, about 48 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // RGBLuminanceSource turns the pixels into grey levels, HybridBinarizer turns those
            // into black and white, and QRCodeReader looks for a single QR code. TRY_HARDER spends
            // more time for a better chance on a skewed or blurry photo.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (ReaderException e) {
            Flog.d(TAG, "no QR code: " + e);
            return null;
        }
    }

    private void answer(int code, String message) {
        // The field is cleared before the call, so the same listener cannot be answered twice, and
        // a listener that starts a new scan installs its own listener cleanly. A null listener,
        // such as one lost when the process was restarted, still lets the activity finish.
        AllinScanQRCodeListener listener = sListener;
        sListener = null;
        if (listener != null) {
            listener.onResult(code, message);
        }
        finish();
    }

    @Override
    public void finish() {
        // Overriding finish covers every exit, including answer, so none of them plays a closing
        // animation.
        overridePendingTransition(0, 0);
        super.finish();
    }
}
