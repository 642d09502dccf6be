/*
 * Runs QRScan.scanQRCode through the bridge, with the test acting as the camera app. openScanner
 * sends the request, expects AllInScanQRCodeActivity to be started, and creates it. scan takes the
 * IMAGE_CAPTURE request the scanner made, writes a PNG to the output Uri it supplied, returns a
 * result code and reads the game's latest reply. picture uses ZXing to draw a QR code, or a blank
 * square, into a 200 by 200 RGB image. setUp grants the camera permission, so the scanner goes
 * straight to the camera unless a test denies it.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.kwai.common.internal.AllInScanQRCodeActivity;
import com.kwai.game.MainActivity;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/** QRScan.scanQRCode through the bridge, with the test playing the camera app. */
@RunWith(RobolectricTestRunner.class)
public class QRScanBridgeTest {
    private MainActivity main;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Empties the queue of started activities, so openScanner's next entry is the scanner.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start opened
        }
        UnityPlayer.messages.clear();
        // With CAMERA granted up front, the scanner asks for no permission and starts the camera
        // at once.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private Activity openScanner() {
        // returnType 1: the scan result comes back as an onAllinResponse message.
        AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"q\"},\"request\":{\"router\":\"QRScan\",\"function\":\"scanQRCode\",\"data\":{}},\"returnType\":1}");
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AllInScanQRCodeActivity.class.getName(), started.getComponent().getClassName());
        // Only create() is run; the scanner has already issued its camera request by then.
        return Robolectric.buildActivity(AllInScanQRCodeActivity.class, started).create().get();
    }

    /**
     * Sends the scan, opens the scan activity, answers its camera request with resultCode after
     * writing the picture (if any) where the camera was asked to, and returns the game's data.
     */
    private JSONObject scan(BufferedImage picture, int resultCode) throws Exception {
        Activity scanner = openScanner();
        // The scanner asks for the camera through startActivityForResult, so the request is read
        // from that queue.
        ShadowActivity.IntentForResult camera = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        if (picture != null) {
            Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Written as the camera app writes it, through the content resolver (the stream over
            // the descriptor: Robolectric cannot close the descriptor itself on this JDK).
            try (OutputStream out = new FileOutputStream(scanner.getContentResolver().openFileDescriptor(output, "w").getFileDescriptor())) {
                ImageIO.write(picture, "png", out);
            }
        }
        // Delivering the result makes the scanner decode the written file, reply to the game and
        // finish, which the next assertions check.
        shadowOf(scanner).receiveResult(camera.intent, resultCode, null);
        ShadowLooper.idleMainLooper();
        assertEquals(true, scanner.isFinishing());
        return reply();
    }

    /** The data of the game's latest reply. */
    private static JSONObject reply() throws Exception {
        // Removes the newest message, so each scan in a loop reads its own reply. It expects that
        // message to be the onAllinResponse and cuts the prefix without checking.
        String reply = UnityPlayer.messages.remove(UnityPlayer.messages.size() - 1);
        return new JSONObject(reply.substring("AllinSDK onAllinResponse ".length())).getJSONObject("response").getJSONObject("data");
    }

    /** A PNG-ready picture: the QR code of text, or a white square when text is null. */
    private static BufferedImage picture(String text) throws Exception {
        // A BitMatrix of 200 with no bits set is all white. QRCodeWriter fits the code into 200 by
        // 200.
        BitMatrix matrix = text == null ? new BitMatrix(200) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Set bits are drawn black and all others white.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        return image;
    }

    @Test
    public void eachScanGivesItsCodesText() throws Exception {
        // Two different codes in one test show that each scan reads its own picture and not a
        // previous reply.
        for (String text : new String[]{"https://tides.example/join?g=42", "second code"}) {
            JSONObject data = scan(picture(text), Activity.RESULT_OK);
            assertEquals(text, data.getString("message"));
            assertEquals(0, data.getInt("scanResult"));
        }
    }

    @Test
    public void cancelAndAPictureWithoutACodeHaveTheirOwnCodes() throws Exception {
        // Cancelling with no picture gives 6002; a readable picture with no code gives 6001.
        assertEquals(6002, scan(null, Activity.RESULT_CANCELED).getInt("scanResult"));
        assertEquals(6001, scan(picture(null), Activity.RESULT_OK).getInt("scanResult"));
    }

    @Test
    public void theCameraOpensOnlyOnceItsPermissionIsGranted() throws Exception {
        // With CAMERA denied, the scanner requests the permission instead of opening the camera.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        String[] camera = {Manifest.permission.CAMERA};
        Activity refused = openScanner();
        assertEquals(Manifest.permission.CAMERA, shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is answered with request code 2, and the reply's scanResult is 6001.
        refused.onRequestPermissionsResult(2, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(6001, reply().getInt("scanResult"));

        Activity granted = openScanner();
        granted.onRequestPermissionsResult(2, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, the same scanner opens the camera.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(granted).getNextStartedActivityForResult().intent.getAction());
    }
}
