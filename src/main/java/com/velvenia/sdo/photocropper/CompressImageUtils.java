/*
 * compressImageFile decodes the source through BitmapUtil and shrinks it by one uniform ratio when
 * it exceeds the bounds. It then writes the result to the destination's path, and every bitmap it
 * made is recycled before it returns.
 */
package com.velvenia.sdo.photocropper;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CompressImageUtils {
    public static final String TAG = "CompressImageUtils";

    /**
     * Writes the image at source to the file destination, shrunk (keeping its aspect ratio) to fit
     * params.compressWidth x compressHeight, as params.outputFormat at params.compressQuality.
     * Returns false if the source cannot be read as an image or the destination cannot be written.
     */
    public static boolean compressImageFile(CropParams params, Uri source, Uri destination) {
        if (source == null || destination == null) {
            return false;
        }
        Bitmap bitmap = null;
        Bitmap scaled = null;
        try {
            bitmap = BitmapUtil.decodeUriAsBitmap(params.context, source);
            if (bitmap == null) {
                return false;
            }
            // Never above 1, so small images are not enlarged. Example: 4000x3000 into 800x800
            // gives min(0.2, 0.267) = 0.2, so 800x600; a 400x300 image keeps ratio 1 and its size.
            float ratio = Math.min(1f, Math.min((float) params.compressWidth / bitmap.getWidth(),
                    (float) params.compressHeight / bitmap.getHeight()));
            int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
            int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
            scaled = ratio < 1f ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap;

            // destination must be a file uri, since only its path is used.
            OutputStream out = new FileOutputStream(new File(destination.getPath()));
            try {
                // An unknown format name makes valueOf throw IllegalArgumentException, which the
                // catch below turns into false.
                return scaled.compress(Bitmap.CompressFormat.valueOf(params.outputFormat), params.compressQuality, out);
            } finally {
                out.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "compressImageFile: " + source, e);
            return false;
        } finally {
            // When no scaling was needed, scaled is the decoded bitmap itself, and this check
            // keeps it from being recycled twice. The finally runs only after compress has
            // produced the return value.
            if (scaled != null && scaled != bitmap) {
                scaled.recycle();
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
