/*
 * Tests the PhotoCropper activity that PhotoUtils starts for the game's pick-photo and take-photo
 * calls. The cropper opens the gallery with request 127, or the camera with 128 once the camera
 * permission is granted. On the result it posts a cropPhoto message to Unity carrying code,
 * extraData and fileName. pick() drives the flow up to the gallery intent and keeps it in the
 * gallery field. Each test then feeds a result back with receiveResult and reads the last Unity
 * message with lastCrop.
 */
package com.velvenia.sdo.photocropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoCropperTest {
    private Activity game;
    /**
     * Gallery intent from the last pick(); receiveResult needs this same intent to match the
     * pending request.
     */
    private Intent gallery;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        new UnityPlayer(game, null);
        UnityPlayer.messages.clear();
    }

    /** The game's pickPhoto opens PhotoCropper, which opens the gallery for result code 127. */
    private PhotoCropper pick(int w, int h) {
        // tag-1 comes back as extraData in the answer, and the started intent is expected to carry
        // type "pick".
        PhotoUtils.pickPhoto(w, h, "tag-1");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals("pick", started.getStringExtra("type"));
        PhotoCropper cropper = Robolectric.buildActivity(PhotoCropper.class, started).setup().get();
        ShadowActivity.IntentForResult started2 = shadowOf(cropper).getNextStartedActivityForResult();
        gallery = started2.intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals(127, started2.requestCode);
        return cropper;
    }

    private JSONObject lastCrop() throws Exception {
        // Only the last message is examined; it must be a cropPhoto answer, and the text after the
        // prefix is parsed as JSON.
        String last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertTrue(last, last.startsWith("Unity3DCallback cropPhoto "));
        return new JSONObject(last.substring("Unity3DCallback cropPhoto ".length()));
    }

    @Test
    public void pickedImageLargerThanAskedIsShrunkAndSaved() throws Exception {
        File img = new File(Environment.getExternalStorageDirectory(), "picked.png");
        FileOutputStream out = new FileOutputStream(img);
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // Asked for at most 20x20, the 40x20 image is scaled with its 2:1 ratio kept, giving
        // 20x10. The result is saved as a .jpg, named IMG_ followed by eight digits, an underscore
        // and six digits, in the cropper's external Pictures dir.
        PhotoCropper cropper = pick(20, 20);
        shadowOf(cropper).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));

        JSONObject reply = lastCrop();
        assertEquals("SUCCESS", reply.getString("code"));
        assertEquals("tag-1", reply.getString("extraData"));
        String name = reply.getString("fileName");
        assertTrue(name, name.matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        File saved = new File(cropper.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the width and height, without decoding the pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), o);
        assertEquals(20, o.outWidth);
        assertEquals(10, o.outHeight);
        assertTrue(cropper.isFinishing());
    }

    @Test
    public void missingPickedFileFails() throws Exception {
        // The picked URI names a file that does not exist, so the answer is ERROR_FAIL with an
        // empty fileName.
        PhotoCropper cropper = pick(300, 300);
        shadowOf(cropper).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "gone.png"))));
        JSONObject reply = lastCrop();
        assertEquals("ERROR_FAIL", reply.getString("code"));
        assertEquals("", reply.getString("fileName"));
    }

    @Test
    public void cancelledGalleryReportsCancel() throws Exception {
        PhotoCropper cropper = pick(300, 300);
        // RESULT_CANCELED with no data gives ERROR_CANCEL, still echoes the tag and finishes the
        // cropper.
        shadowOf(cropper).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        JSONObject reply = lastCrop();
        assertEquals("ERROR_CANCEL", reply.getString("code"));
        assertEquals("tag-1", reply.getString("extraData"));
        assertTrue(cropper.isFinishing());
    }

    @Test
    public void cameraOpensOnlyOnceItsPermissionIsGranted() {
        PhotoUtils.takePhoto(300, 300, "tag-2");
        PhotoCropper cropper = Robolectric.buildActivity(PhotoCropper.class, shadowOf(game).getNextStartedActivity()).setup().get();
        assertEquals("[55]", requestCodes(cropper)); // the permission's (0x37), no camera yet

        shadowOf(cropper.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // onRequestPermissionsResult is called directly with a granted result, as the system would
        // call it after the dialog; the cropper then starts the camera with code 128.
        cropper.onRequestPermissionsResult(0x37, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[128]", requestCodes(cropper));
    }

    /** The request codes of what the activity has started for a result since the last call. */
    private static String requestCodes(Activity activity) {
        List<Integer> codes = new ArrayList<>();
        // Drains every pending start-for-result from the shadow's queue, so the next call sees
        // only newer ones. Negative codes are skipped because a plain startActivity goes through
        // startActivityForResult with -1.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (r.requestCode >= 0) {
                codes.add(r.requestCode);
            }
        }
        return codes.toString();
    }
}
