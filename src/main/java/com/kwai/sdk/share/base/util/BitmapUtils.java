/*
 * Static helpers for share images. bytes2Bitmap and zoomBitmap feed bmpToByteArray to make scaled
 * JPEG thumbnails, and getBitmapFormLocal decodes large files at a reduced sample size. The two
 * writers save a bitmap or raw bytes to disk. Failures are logged through Flog or turned into
 * false or null rather than thrown.
 */
package com.kwai.sdk.share.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.kwai.common.internal.log.Flog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Converts share images between bitmaps, bytes and files, and scales them down for thumbnails.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /** Writes the bitmap to the file in that format; false when it could not be written. */
    public static boolean bitmapToImage(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                // The result of mkdirs is not checked here; if the folder is still missing, the
                // FileOutputStream below throws and the method returns false.
                dir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100; the PNG format ignores this value because it is lossless.
            boolean written = bitmap.compress(format, 100, out);
            out.close();
            return written;
        } catch (Exception e) {
            Flog.d(TAG, "bitmapToImage " + file + ": " + e);
            return false;
        }
    }

    /** Writes the bytes to dir/name and returns that file. */
    public static File byteToImage(byte[] data, String dir, String name) {
        File file = new File(dir, name);
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
        } catch (Exception e) {
            Flog.d(TAG, "byteToImage " + file + ": " + e);
        }
        // The file is returned even when writing threw; the error is only logged, so the file may
        // be missing or partial.
        return file;
    }

    /** The image scaled to width x height, as JPEG bytes; null when the bytes are no image. */
    public static byte[] zoomBytes(byte[] data, int width, int height) {
        Bitmap bitmap = bytes2Bitmap(data);
        if (bitmap == null) {
            return null;
        }
        // The decoded image is stretched to exactly width x height without keeping its aspect
        // ratio, and the scaled copy is recycled once compressed.
        return bmpToByteArray(zoomBitmap(bitmap, width, height), true);
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90, so any transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /** The file's image decoded at no more than about width x height. */
    public static Bitmap getBitmapFormLocal(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving once more still stays at or above both targets.
        // Example: a 4000x3000 file with a 1000x750 target gives 2, then 4, and stops before 8
        // because 4000/8 is 500; the file decodes at 1000x750. An unreadable file leaves outWidth
        // at -1, so sample stays 1.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap bytes2Bitmap(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
