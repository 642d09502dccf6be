/*
 * Runs PhotoStorage and FileStorage against a local GameServer that serves the StorageRoutes
 * signing paths, with CloudStore keeping the stored objects as files. setUp builds an activity and
 * a UnityPlayer, starts the server and points Config's signUrl and filesignUrl at it; tearDown
 * stops it. Every operation answers asynchronously as a Unity message. await finds that message
 * and removes it, so a later await for the same method never sees the same reply twice. Each test
 * walks one object through upload, query, download, a wrong-key delete, delete, and a call that
 * must fail afterwards.
 */
package com.velvenia.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;

import com.kwai.standin.GameServer;
import com.kwai.standin.StorageRoutes;
import com.tencent.upload.CloudStore;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Random;

/**
 * NATIVE graphics makes Bitmap compress and decode produce real image bytes, which the md5, size
 * and dimension checks depend on. The plain Application keeps Robolectric from creating the
 * manifest's application class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class CloudStorageTest {
    /**
     * Fixed sign time. KEY is the session key StorageRoutes derives for user 1001 at this time,
     * which the server accepts, unlike "not-the-key" used by the stranger objects.
     */
    private static final int TIME = 1700000000;
    private static final String KEY = StorageRoutes.sessionKey("1001", TIME);
    private GameServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UnityPlayer(activity, null);
        server = GameServer.start();
        Config.signUrl = server.baseUrl() + StorageRoutes.PHOTO_PATH;
        Config.filesignUrl = server.baseUrl() + StorageRoutes.FILE_PATH;
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until Unity gets a message for the method; returns its payload. */
    private JSONObject await(String method) throws Exception {
        // Polls for up to 10 s, 10 ms apart, idling the main looper each pass. It iterates under
        // the list's lock because replies can be added from other threads, and removes the match
        // it returns.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
            synchronized (UnityPlayer.messages) {
                for (Iterator<String> it = UnityPlayer.messages.iterator(); it.hasNext(); ) {
                    String m = it.next();
                    if (m.startsWith("Unity3DCallback " + method + " ")) {
                        it.remove();
                        return new JSONObject(m.substring(("Unity3DCallback " + method + " ").length()));
                    }
                }
            }
        }
        // fail throws, so this return only satisfies the method's return type.
        fail("no " + method);
        return null;
    }

    private static String code(JSONObject reply) throws Exception {
        return reply.getString("code");
    }

    @Test
    public void photoUploadQueryDownloadDelete() throws Exception {
        File png = new File(activity.getFilesDir(), "shot.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Random opaque pixels from a fixed seed make the PNG the same on every run and hard to
        // compress. It therefore stays above 1 KB, so size (bytes / 1024) is greater than 0.
        int[] pixels = new int[40 * 30];
        Random random = new Random(3);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt();
        }
        bitmap.setPixels(pixels, 0, 40, 0, 0, 40, 30);
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        PhotoStorage photos = new PhotoStorage();
        // Account first, then the managers the later calls use; the stranger below creates only an
        // upload manager, since it only deletes.
        photos.setAccount("1001", TIME, KEY, "r7");
        photos.createUploadManager();
        photos.createDownloader();
        photos.createProgressDialog();

        photos.upload(png.getPath(), "up");
        JSONObject up = await("uploadPhoto");
        assertEquals("SUCCESS", code(up));
        assertEquals("up", up.getString("extraData"));
        String id = up.getString("fileId");

        photos.query(id, "q");
        JSONObject q = await("queryPhoto");
        JSONObject info = new JSONObject(q.getString("info"));
        // Reading the bytes as ISO-8859-1 keeps exactly one char per byte, so no byte is lost in
        // the String. The reported size is in whole KB, so a 3700-byte file would give 3.
        assertEquals(Md5.md5(new String(Files.readAllBytes(png.toPath()), "ISO-8859-1")), info.getString("md5"));
        assertEquals(png.length() / 1024, info.getInt("size"));
        assertTrue(info.getInt("size") > 0);
        assertEquals("40x30 png", info.getString("width") + "x" + info.getString("height") + " " + info.getString("type"));

        photos.download(id, up.getString("url"), "d");
        JSONObject down = await("downloadPhoto");
        assertEquals("SUCCESS", code(down));
        assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(new File(down.getString("path")).toPath()));

        // copy has no Unity result: the copy shows up in the store and answers a query.
        photos.copy(id, "copy-" + id);
        // The copy is stored under Config.bucket with the new id; the loop waits up to about 5 s
        // for that file to appear before querying it.
        File copied = CloudStore.file(CloudStore.path("0", Config.bucket, "copy-" + id));
        for (int i = 0; i < 500 && !copied.isFile(); i++, Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
        }
        photos.query("copy-" + id, "qc");
        assertEquals(info.getString("md5"), new JSONObject(await("queryPhoto").getString("info")).getString("md5"));

        // The same picture again: the register server detects the duplicate (errno 3).
        photos.upload(png.getPath(), "again");
        assertEquals("ERROR_FAIL_DETECT", code(await("uploadPhoto")));

        // A wrong session key: the sign server answers "check sign failed" and the photo stays.
        PhotoStorage stranger = new PhotoStorage();
        stranger.setAccount("1001", TIME, "not-the-key", "r7");
        stranger.createUploadManager();
        // The wrong key makes this delete fail. The delete with the right key then succeeds, which
        // shows the photo survived the first attempt.
        stranger.delete(id, "x");
        assertEquals("ERROR_FAIL", code(await("deletePhoto")));

        photos.delete(id, "del");
        assertEquals("SUCCESS", code(await("deletePhoto")));
        // Once the photo is deleted, a query for its id fails.
        photos.query(id, "q2");
        assertEquals("ERROR_FAIL", code(await("queryPhoto")));

        photos.upload(new File(activity.getFilesDir(), "missing.png").getPath(), "m");
        JSONObject missing = await("uploadPhoto");
        assertEquals("ERROR_FAIL", code(missing));
        // A local file that does not exist yields ERROR_FAIL with an empty fileId.
        assertEquals("", missing.getString("fileId"));
    }

    @Test
    public void fileUploadQueryDownloadDelete() throws Exception {
        // 5 KB plus 300 bytes of random data; the query later reports size 5, the byte count
        // divided by 1024 and rounded down.
        byte[] data = new byte[5 * 1024 + 300];
        new Random(7).nextBytes(data);
        File local = new File(activity.getFilesDir(), "voice.amr");
        Files.write(local.toPath(), data);
        FileStorage files = new FileStorage();
        files.setAccount("1001", TIME, KEY, "r7");
        files.createUploadManager();
        files.createDownloader();

        files.upload(Config.file_audio, local.getPath(), "fu");
        JSONObject up = await("uploadFile");
        assertEquals("SUCCESS", code(up));
        String id = up.getString("fileId");
        // An upload under Config.file_audio gets an id of "/audio/", eight digits, "/", then 32
        // hex digits.
        assertTrue(id, id.matches("/audio/\\d{8}/[0-9a-f]{32}"));

        files.queryObject(id, "fq");
        assertEquals(5, new JSONObject(await("queryFile").getString("info")).getInt("size"));

        files.download(id, up.getString("url"), "fd");
        JSONObject down = await("downloadFile");
        assertEquals("SUCCESS", code(down));
        assertArrayEquals(data, Files.readAllBytes(new File(down.getString("path")).toPath()));

        // A wrong session key: the storage refuses the "check sign failed" sign.
        FileStorage stranger = new FileStorage();
        stranger.setAccount("1001", TIME, "not-the-key", "r7");
        stranger.createUploadManager();
        stranger.deleteObject(id, "fx");
        assertEquals("ERROR_FAIL", code(await("deleteFile")));

        files.deleteObject(id, "fdel");
        assertEquals("SUCCESS", code(await("deleteFile")));
        // After the delete, the object's file under Config.fileBucket is gone, and a download of
        // the same id fails.
        assertTrue(!CloudStore.file(CloudStore.path("0", Config.fileBucket, id)).exists());
        files.download(id, up.getString("url"), "gone");
        assertEquals("ERROR_FAIL", code(await("downloadFile")));
    }
}
