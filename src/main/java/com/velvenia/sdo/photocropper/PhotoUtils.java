/*
 * Launches the PhotoCropper activity from the current Unity activity to capture or to choose a
 * photo. After a photo is saved, it shows a toast and asks the media scanner to index the file.
 * takePhoto and pickPhoto build the same intent and differ only in the "type" extra. Both pass the
 * target size and an opaque payload string through for PhotoCropper to read.
 */
package com.velvenia.sdo.photocropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.velvenia.sdo.utils.PackageUtil;

import java.io.File;

public class PhotoUtils {
    public static void takePhoto(int x, int y, String payload) {
        Activity act = UnityPlayer.currentActivity;
        Intent intent = new Intent(act, PhotoCropper.class);
        intent.putExtra("type", "take");
        intent.putExtra("package", PackageUtil.getPackageName(act));
        intent.putExtra("width", x);
        intent.putExtra("height", y);
        intent.putExtra("extraData", payload);
        act.startActivity(intent);
    }

    public static void pickPhoto(int x, int y, String payload) {
        Activity act = UnityPlayer.currentActivity;
        Intent intent = new Intent(act, PhotoCropper.class);
        intent.putExtra("type", "pick");
        intent.putExtra("package", PackageUtil.getPackageName(act));
        intent.putExtra("width", x);
        intent.putExtra("height", y);
        intent.putExtra("extraData", payload);
        act.startActivity(intent);
    }

    /**
     * A null tips falls back to a built-in message. The scan broadcast lets gallery apps see the
     * file at filePath, so filePath must name a local file.
     */
    public static void refashPhotoAlbum(String filePath, String tips) {
        Log.i("Unity", "------------filePath" + filePath);
        if (tips == null) {
            tips = "已保存到相册";
        }
        Activity act = UnityPlayer.currentActivity;
        Toast.makeText(act, tips, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setData(uri);
        act.sendBroadcast(intent);
    }
}
