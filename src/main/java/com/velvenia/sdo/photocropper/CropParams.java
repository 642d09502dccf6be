/*
 * Holds the settings for one pick-and-crop request: the MIME type, the output format, the crop
 * flags, the target sizes and a pair of cache file URIs that the capture and crop steps write to.
 * The constructor fills every field with a default and then calls refreshUri. Callers change the
 * public fields directly before building an intent.
 */
package com.velvenia.sdo.photocropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

public class CropParams {
    public static final String CROP_TYPE = "image/*";
    public static final String OUTPUT_FORMAT =
            Bitmap.CompressFormat.JPEG.toString();

    public static final int DEFAULT_COMPRESS_WIDTH = 640;
    public static final int DEFAULT_COMPRESS_HEIGHT = 854;
    public static final int DEFAULT_COMPRESS_QUALITY = 90;
    public static final int DEFAULT_OUTPUT = 300;
    /**
     * With both aspect values at 1 the default crop is square, which matches the default output of
     * 300 by 300.
     */
    public static final int DEFAULT_ASPECT = 1;

    public Context context;
    public String type;
    public String outputFormat;
    public String crop;

    public Uri uri;
    public Uri uriCrop;

    public boolean enable;

    public boolean compress;

    public int compressWidth;
    public int compressHeight;
    public int compressQuality;

    public int outputX;
    public int outputY;

    public int aspectX;
    public int aspectY;

    public boolean scale;
    public boolean returnData;
    public boolean noFaceDetection;
    public boolean scaleUpIfNeeded;

    public boolean rotateToCorrectDirection;

    public CropParams(Context context) {
        this.context = context;

        type = CROP_TYPE;
        outputFormat = OUTPUT_FORMAT;
        crop = "true";

        scale = true;
        returnData = false;
        noFaceDetection = true;
        scaleUpIfNeeded = true;
        enable = true;
        rotateToCorrectDirection=false;
        compress = false;
        compressQuality = DEFAULT_COMPRESS_QUALITY;
        compressWidth = DEFAULT_COMPRESS_WIDTH;
        compressHeight = DEFAULT_COMPRESS_HEIGHT;

        aspectX = DEFAULT_ASPECT;
        aspectY = DEFAULT_ASPECT;

        outputX = DEFAULT_OUTPUT;
        outputY = DEFAULT_OUTPUT;

        refreshUri();
    }

    /**
     * Both URIs share one millisecond stamp. A stamp of 12345 gives image-12345.jpg and
     * image-12345-crop.jpg in the cache folder.
     */
    public void refreshUri() {
        File folder = CropHelper.generateCacheFolder();
        // When no cache folder is available the method returns early and keeps the previous URIs,
        // so right after the constructor both stay null.
        if (folder == null) {
            return;
        }

        String fileName = String.format("image-%d", System.currentTimeMillis());
        this.uri = Uri.fromFile(folder).buildUpon().appendPath(fileName + ".jpg").build();
        this.uriCrop = Uri.fromFile(folder).buildUpon().appendPath(fileName + "-crop.jpg").build();
    }
}
