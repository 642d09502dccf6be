/*
 * Runs as a short-lived activity that lets a Unity caller take a camera photo or pick a gallery
 * image, crop it, save it as a JPEG and get the file name back through Unity3DCallback.cropPhoto.
 * onCreate reads the request extras into the shared mCropParams and starts either the camera flow
 * or the gallery flow. The system result comes back through onActivityResult to
 * CropHelper.handleResult with this activity as the CropHandler. Cancel, failure, save and
 * compress each report once to Unity and then finish the activity, and mCropParams carries sizes
 * and file URIs between these steps.
 */
package com.velvenia.sdo.photocropper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.velvenia.sdo.utils.ErrorCode;
import com.velvenia.sdo.utils.Unity3DCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class PhotoCropper extends Activity implements CropHandler {
    public static final String TAG = "PhotoCropper";

    private String packageName;
    private String extraData;
    private CropParams mCropParams;

    /**
     * Asks for CAMERA only when it is not yet granted. The answer arrives later in
     * onRequestPermissionsResult under request code 0x37, so callers cannot rely on the permission
     * right after this returns.
     */
    void CheckPermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(PhotoCropper.this, new String[]{"android.permission.CAMERA"}, 0x37);
        }
    }

    private static File getOutputMediaFile(String packageName) {
        File folderDir = null;

        try {
            folderDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), packageName);
            Log.d(TAG, "Successfully created mediaStorageDir: " + folderDir);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Error in Creating mediaStorageDir: " + folderDir);
        }
        if (!folderDir.exists() && !folderDir.mkdirs()) {
            Log.d(TAG, "failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
            return null;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date());
        File mediaFile;
        mediaFile = new File(folderDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

        try {
            if (mediaFile.exists()) {
                mediaFile.delete();
            }
            mediaFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return mediaFile;
    }

    /**
     * Builds IMG_ plus a yyyyMMdd_HHmmss stamp plus .jpg in the app-specific Pictures directory
     * and creates it empty. The stamp has one-second resolution, so two saves in the same second
     * map to the same name and the older file is deleted first. Returns null when the directory is
     * missing and cannot be created.
     */
    private File getPrivateMediaFile(String packageName) {
        File folderDir = null;

        try {
            folderDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            Log.d(TAG, "Successfully created mediaStorageDir: " + folderDir);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Error in Creating mediaStorageDir: " + folderDir);
        }
        if (!folderDir.exists() && !folderDir.mkdirs()) {
            Log.d(TAG, "failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
            return null;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date());
        File mediaFile;
        mediaFile = new File(folderDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

        try {
            if (mediaFile.exists()) {
                mediaFile.delete();
            }
            mediaFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return mediaFile;
    }

    /* Replace the VM policy with an empty one so file:// URIs can be handed to other apps */
    private void initPhotoError() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= 18) {
            builder.detectFileUriExposure();
        }
    }

    /**
     * Decodes the image at uri, writes it to a new private file as JPEG at quality 80 and returns
     * only the file name, not the full path. Returns null when decoding fails for any reason,
     * including running out of memory, or when no output file can be made. A FileNotFoundException
     * from opening the stream goes to the caller.
     */
    public String SaveBitmap(Uri uri) throws FileNotFoundException {
        Bitmap bitmap = null;
        // load
        try {
            bitmap = BitmapUtil.decodeUriAsBitmap(this, uri);
        } catch (OutOfMemoryError error) {
            ShowToast("SaveBitmap: OutOfMemoryError");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bitmap == null) {
            return null;
        }

        // save
        File saveFile = getPrivateMediaFile(packageName);
        if (saveFile == null) {
            return null;
        }

        FileOutputStream saveImgOut = new FileOutputStream(saveFile);
        // compress
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, saveImgOut);
        // store
        String path = saveFile.getName();
        ShowToast("Image saved to:\n" + path);

        try {
            saveImgOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            saveImgOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The decoded bitmap is recycled here because nothing else holds it once it has been
        // written.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        System.gc();

        return path;
    }

    /**
     * Reports exactly one result to Unity. On SUCCESS the image is saved first, and a null or
     * thrown save becomes ERROR_FAIL; any other code is passed on with an empty path. The activity
     * finishes on every path.
     */
    public void SendBitMapToUnity(ErrorCode error_code, Uri uri) {
        if (error_code == ErrorCode.SUCCESS) {
            try {
                String result = SaveBitmap(uri);
                if (result == null) {
                    Unity3DCallback.cropPhoto(ErrorCode.ERROR_FAIL, "", extraData);
                } else {
                    Unity3DCallback.cropPhoto(ErrorCode.SUCCESS, result, extraData);
                    ShowToast("save ok: path=" + result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Unity3DCallback.cropPhoto(ErrorCode.ERROR_FAIL, "", extraData);
            }
        } else {
            Unity3DCallback.cropPhoto(error_code, "", extraData);
        }

        finish();
    }

    /**
     * Only logs the text at info level and shows nothing on screen.
     */
    public void ShowToast(CharSequence text) {
        Log.i(TAG, text.toString());
    }

    /**
     * Each request gets fresh cache URIs. Setting enable to true and compress to false selects the
     * crop flow rather than the compress-only flow that setImageFromGallery starts.
     */
    public void cropImageForGallery() {
        mCropParams.refreshUri();
        mCropParams.enable = true;
        mCropParams.compress = false;
        handleIntent(CropHelper.buildGalleryIntent(mCropParams), 127);
    }

    public void cropImageFromCamera() {
        CheckPermission();
        // The check is repeated because CheckPermission only starts an asynchronous request. While
        // the permission is still missing this method returns, and the grant handler calls it
        // again.
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mCropParams.refreshUri();
        mCropParams.enable = true;
        mCropParams.compress = false;
        handleIntent(CropHelper.buildCameraIntent(mCropParams), 128);
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code, including the 127, 128 and 129 used here, is forwarded to
        // CropHelper.handleResult with this activity as the handler.
        CropHelper.handleResult(this, requestCode, resultCode, data);

        if (requestCode == 1) {
            Log.e(TAG, "");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0x37) {
            // A denial or an empty result array ends the activity with ERROR_FAIL.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cropImageFromCamera();
            } else {
                SendBitMapToUnity(ErrorCode.ERROR_FAIL, null);
            }
        }
    }

    @Override
    public void onCancel() {
        ShowToast("Crop canceled!");

        SendBitMapToUnity(ErrorCode.ERROR_CANCEL, null);
    }

    @Override
    public void onCompressed(CropParams cropParams) {
        try {
            File saveFile = getPrivateMediaFile(packageName);
            if (saveFile == null) {
                Unity3DCallback.cropPhoto(ErrorCode.ERROR_FAIL, "", extraData);
            } else {
                cropParams.compressWidth = cropParams.outputX;
                cropParams.compressHeight = cropParams.outputY;
                boolean ret = CompressImageUtils.compressImageFile(cropParams, cropParams.uri, Uri.fromFile(saveFile));
                if (ret) {
                    Unity3DCallback.cropPhoto(ErrorCode.SUCCESS, saveFile.getName(), extraData);
                    ShowToast("save ok: path=" + saveFile.getName());
                } else {
                    Unity3DCallback.cropPhoto(ErrorCode.ERROR_FAIL, "", extraData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Unity3DCallback.cropPhoto(ErrorCode.ERROR_FAIL, "", extraData);
        }

        finish();
    }

    @Override
    public void onCompressed(Uri uri) {
        SendBitMapToUnity(ErrorCode.SUCCESS, uri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The VM policy is replaced before any intent that carries file URIs is started.
        initPhotoError();

        try {
            mCropParams = new CropParams(this);
            packageName = getIntent().getStringExtra("package");
            // Width and height fall back to 300 when the extras are absent.
            mCropParams.outputX = getIntent().getIntExtra("width", CropParams.DEFAULT_OUTPUT);
            mCropParams.outputY = getIntent().getIntExtra("height", CropParams.DEFAULT_OUTPUT);
            extraData = getIntent().getStringExtra("extraData");
            // Only the exact value "take" opens the camera, and any other type opens the gallery.
            // A missing type makes getStringExtra return null, so equals throws and the catch
            // reports ERROR_FAIL and finishes.
            if (getIntent().getStringExtra("type").equals("take")) {
                cropImageFromCamera();
            } else {
                cropImageForGallery();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Unity3DCallback.cropPhoto(ErrorCode.ERROR_FAIL, "", extraData);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        CropHelper.clearCacheDir();
        super.onDestroy();
    }

    @Override
    public void onFailed(String message) {
        ShowToast("Crop failed: " + message);

        SendBitMapToUnity(ErrorCode.ERROR_FAIL, null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent goes only to the analytics helper. getIntent is not replaced, so the
        // running request keeps its original extras.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        Log.d(TAG, "Crop Uri in path: " + uri.getPath());

        // Only the crop flow, where compress is false, is handled here; otherwise this method does
        // nothing.
        if (!mCropParams.compress) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads the cropped file's size without loading its pixels. If
            // either side exceeds the requested output, for example 400 by 300 against 300 by 300,
            // the file is rescaled through onCompressed; otherwise it is saved as it is.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(uri.getPath(), options);
            if (options.outWidth > mCropParams.outputX || options.outHeight > mCropParams.outputY) {
                // onCompressed reads its source from mCropParams.uri, so the cropped URI has to be
                // stored there first.
                mCropParams.uri = uri;
                onCompressed(mCropParams);
            } else {
                SendBitMapToUnity(ErrorCode.SUCCESS, uri);
            }
        }
    }

    /**
     * Compress-only variant: enable false skips cropping and compress true marks the image for
     * resizing instead. The camera uses request code 128 in both flows.
     */
    public void setImageFromCamera() {
        mCropParams.refreshUri();
        mCropParams.enable = false;
        mCropParams.compress = true;
        handleIntent(CropHelper.buildCameraIntent(mCropParams), 128);
    }

    /**
     * The gallery variant uses request code 129 here instead of the 127 used by the crop flow.
     */
    public void setImageFromGallery() {
        mCropParams.refreshUri();
        mCropParams.enable = false;
        mCropParams.compress = true;
        handleIntent(CropHelper.buildGalleryIntent(mCropParams), 129);
    }
}
