/*
 * The build methods turn a CropParams into camera, gallery or crop intents; the caller starts them
 * and passes every onActivityResult to handleResult. handleResult checks the request and result
 * codes, then routes by request. Camera results are chained into a crop or handed on, gallery
 * picks are handed on directly, and crop results are looked up in params.uriCrop. onImage decides
 * between passing an image through and compressing it into params.uriCrop.
 */
package com.velvenia.sdo.photocropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

/**
 * Builds the camera, gallery and crop intents for a CropParams and hands their results to a
 * CropHandler. Images are kept in a cache folder until clearCacheDir.
 */
public class CropHelper {
    public static final String TAG = "CropHelper";

    /** Gallery pick with crop, and the crop screen started after the camera. */
    public static final int REQUEST_CROP = 127;
    /**
     * Photo taken into params.uri; handleResult then crops it or handles it as a plain image.
     */
    public static final int REQUEST_CAMERA = 128;
    /** Gallery pick without crop. */
    public static final int REQUEST_PICK = 129;

    public static final String CROP_CACHE_FOLDER = "PhotoCropper";

    /** The cache folder, made if missing; null if it cannot be made. */
    public static File generateCacheFolder() {
        // Lives at the root of external storage; the method returns null when the folder is
        // missing and mkdirs fails.
        File folder = new File(Environment.getExternalStorageDirectory(), CROP_CACHE_FOLDER);
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e(TAG, "generateCacheFolder: cannot create " + folder);
            return null;
        }
        return folder;
    }

    /** Takes a photo into params.uri. */
    public static Intent buildCameraIntent(CropParams params) {
        // The camera writes to params.uri instead of returning data, which is why handleResult
        // checks that file and not the intent.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    /** Picks an image; with params.enable the picker is asked to crop it into params.uriCrop. */
    public static Intent buildGalleryIntent(CropParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(params.type);
        if (params.enable) {
            // Uses the same crop extras as the crop screen, so a picker that crops writes to
            // params.uriCrop.
            putCropExtras(intent, params);
        }
        return intent;
    }

    /** Crops the image at params.uri into params.uriCrop. */
    public static Intent buildCropFromUriIntent(CropParams params) {
        Intent intent = new Intent("com.android.camera.action.CROP")
                .setDataAndType(params.uri, params.type);
        putCropExtras(intent, params);
        return intent;
    }

    /**
     * All keys go in as plain extras; which ones take effect is up to the activity that receives
     * the intent.
     */
    private static void putCropExtras(Intent intent, CropParams params) {
        intent.putExtra("crop", params.crop)
                .putExtra("scale", params.scale)
                .putExtra("aspectX", params.aspectX)
                .putExtra("aspectY", params.aspectY)
                .putExtra("outputX", params.outputX)
                .putExtra("outputY", params.outputY)
                .putExtra("return-data", params.returnData)
                .putExtra("outputFormat", params.outputFormat)
                .putExtra("noFaceDetection", params.noFaceDetection)
                .putExtra("scaleUpIfNeeded", params.scaleUpIfNeeded)
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uriCrop);
    }

    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (handler == null) {
            return;
        }
        // Other request codes are ignored, so every onActivityResult can be passed in.
        if (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA && requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCancel();
            return;
        }
        // Result codes other than OK and CANCELED produce no callback at all.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Fetched only after the result checks, so a cancel never needs params.
        CropParams params = handler.getCropParams();
        if (params == null) {
            handler.onFailed("CropHandler's params MUST NOT be null!");
            return;
        }
        switch (requestCode) {
            case REQUEST_CROP: {
                // A cropper that honours EXTRA_OUTPUT writes uriCrop; a picker that does not crop
                // just answers with the picked image.
                Uri uri = isFilled(params.uriCrop) ? params.uriCrop : (data == null ? null : data.getData());
                if (uri == null) {
                    handler.onFailed("Data after cropping is null!");
                } else {
                    handler.onPhotoCropped(uri);
                }
                break;
            }
            case REQUEST_CAMERA:
                // A camera that returns OK but leaves params.uri missing or empty is reported as a
                // failure.
                if (!isFilled(params.uri)) {
                    handler.onFailed("No photo taken into " + params.uri);
                } else if (params.enable) {
                    // Chained: the crop result comes back through handleResult with REQUEST_CROP
                    // and is read from params.uriCrop.
                    handler.handleIntent(buildCropFromUriIntent(params), REQUEST_CROP);
                } else {
                    onImage(handler, params, params.uri);
                }
                break;
            case REQUEST_PICK: {
                // A plain pick answers only with the picked uri in the intent.
                Uri uri = data == null ? null : data.getData();
                if (uri == null) {
                    handler.onFailed("Data after picking is null!");
                } else {
                    onImage(handler, params, uri);
                }
                break;
            }
        }
    }

    /** An image without crop: compressed into params.uriCrop when params.compress is set. */
    private static void onImage(CropHandler handler, CropParams params, Uri uri) {
        // With compress set, compressImageFile writes into params.uriCrop, which must be a file
        // uri, and the image at uri is only read.
        if (!params.compress) {
            handler.onPhotoCropped(uri);
        } else if (CompressImageUtils.compressImageFile(params, uri, params.uriCrop)) {
            handler.onCompressed(params.uriCrop);
        } else {
            handler.onFailed("Compress failed: " + uri);
        }
    }

    private static boolean isFilled(Uri uri) {
        // Content uris are never counted as filled, so for REQUEST_CROP a content uriCrop makes
        // the intent's data uri the fallback.
        if (uri == null || !"file".equals(uri.getScheme())) {
            return false;
        }
        File file = new File(uri.getPath());
        // A zero-length file counts as nothing written.
        return file.isFile() && file.length() > 0;
    }

    /** Deletes the images kept in the cache folder. */
    public static void clearCacheDir() {
        // Creates the folder if it is missing before listing it.
        File folder = generateCacheFolder();
        if (folder == null) {
            return;
        }
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only plain files are deleted; subfolders stay, and a failed delete is just logged.
            if (file.isFile() && !file.delete()) {
                Log.w(TAG, "clearCacheDir: cannot delete " + file);
            }
        }
    }
}
