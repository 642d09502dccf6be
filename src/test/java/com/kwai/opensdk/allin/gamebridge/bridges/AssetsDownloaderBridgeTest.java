/*
 * Exercises the AssetsDownloader and AssetsDownloaderExtend bridges against a local GameServer
 * that serves a subpackage file list. setUp starts the server and points the SDK at it. It also
 * lists level1.bin and writes the same bytes into the cache directory, so the listed file is
 * already present. Each test swaps in a new KwaiAssetsDownloaderManager singleton via newManager.
 * Results are read from direct return values, and from UnityPlayer.messages, which waitFor polls.
 * tearDown stops the server and quits the current manager's downloadTask thread.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kwai.common.assetsdownloader.KwaiAssetsDownloaderManager;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.game.UnityHostExample;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.standin.GameServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Split-package assets through the AssetsDownloader(Extend) bridges. The file list comes from the
 * stand-in server; its one file is already on disk, so no transfer runs (FileDownloader's service
 * is not set up under Robolectric).
 */
@RunWith(RobolectricTestRunner.class)
public class AssetsDownloaderBridgeTest {
    /**
     * The same bytes are served and written to disk; "level-1 data" is 12 bytes, so getTotalSize
     * is expected to return "12".
     */
    private static final byte[] BYTES = "level-1 data".getBytes(StandardCharsets.UTF_8);
    private GameServer server;
    private String cache;

    @Before
    public void setUp() throws Exception {
        UnityPlayer.messages.clear();
        server = GameServer.start();
        GameServer.pointSdkAt(server.baseUrl());
        // After this the server's list holds exactly level1.bin, apart from anything a test adds.
        server.subpackageFiles.clear();
        server.subpackageFiles.put("level1.bin", BYTES);
        // The privacy state is set before any manager is created in the tests.
        PermissionRemindManager.getInstance().setPrivacyAgreeState(true);
        // getResCachePath must return exactly this string, and every asset path checked below is
        // built on it.
        cache = RuntimeEnvironment.getApplication().getFilesDir() + "/allinsdk/assetDownload";
        new File(cache).mkdirs();
        // Writing the listed file in advance makes it count as downloaded: download count 1,
        // progress "100", isDownloadFinished "true".
        try (FileOutputStream out = new FileOutputStream(cache + "/level1.bin")) {
            out.write(BYTES);
        }
    }

    /** A fresh manager, as in a new process: its task starts and asks the server for the list at once. */
    private static void newManager() throws Exception {
        // Reaches the private static INSTANCE of the nested AssetsHolder, builds a manager with
        // the private no-arg constructor and stores it there, so later getInstance calls return
        // the new one.
        Field holder = Class.forName(KwaiAssetsDownloaderManager.class.getName() + "$AssetsHolder").getDeclaredField("INSTANCE");
        holder.setAccessible(true);
        Constructor<KwaiAssetsDownloaderManager> c = KwaiAssetsDownloaderManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        holder.set(null, c.newInstance());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Only the manager current at teardown is reached, so its HandlerThread is quit; each test
        // creates one manager.
        Field task = KwaiAssetsDownloaderManager.class.getDeclaredField("downloadTask");
        task.setAccessible(true);
        ((android.os.HandlerThread) task.get(KwaiAssetsDownloaderManager.getInstance())).quit();
    }

    private static String send(String router, String function, String data, int returnType) {
        // The sessionId carries the function name, so concurrent requests in one test get distinct
        // ids.
        return AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"s-" + function + "\"},\"request\":{\"router\":\"" + router
                + "\",\"function\":\"" + function + "\",\"data\":" + data + "},\"returnType\":" + returnType + "}");
    }

    /**
     * Returns the text after the prefix of the first, oldest matching message. The match is on the
     * quoted function name, such as "\"OnFinish\"". The log is not cleared, so a repeated event
     * always yields its earliest copy.
     */
    private static String waitFor(String prefix, String function) throws Exception {
        for (int i = 0; i < 500; i++) {
            // The clock moves on too: FileDownloader's UI posts are delayed.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // toArray copies the log, so messages added by background threads during the scan
            // cannot break the loop.
            for (String m : UnityPlayer.messages.toArray(new String[0])) {
                if (m.startsWith(prefix) && m.contains("\"" + function + "\"")) {
                    return m.substring(prefix.length());
                }
            }
            // Sleeping lets worker threads progress; 500 rounds of about 20 ms each give roughly
            // ten seconds before the AssertionError.
            Thread.sleep(20);
        }
        throw new AssertionError("no " + function);
    }

    private static void listLoaded() throws Exception {
        newManager();
        // Listening is switched on (status 1) before waiting, and OnFinish marks the list as
        // loaded, so list-based calls after listLoaded see it.
        assertEquals("true", send("AssetsDownloaderExtend", "SwitchListening", "{\"status\":1}", 0));
        waitFor("AllinSDK onAllinRequest ", "OnFinish");
    }

    @Test
    public void splitPackageAndPaths() throws Exception {
        newManager();
        assertEquals("true", send("AssetsDownloader", "IsSplitPackage", "{}", 0));
        assertEquals(cache, send("AssetsDownloader", "getResCachePath", "{}", 0));
        // This asset name is expected to exist in the app's assets, and an unknown one is not.
        assertEquals("true", send("AssetsDownloader", "isAssetsPathExist", "{\"path\":\"allin_asset_package_id.txt\"}", 0));
        assertEquals("false", send("AssetsDownloader", "isAssetsPathExist", "{\"path\":\"none.txt\"}", 0));
        // fileIsExist takes an absolute path.
        assertEquals("true", send("AssetsDownloader", "fileIsExist", "{\"filePath\":\"" + cache + "/level1.bin\"}", 0));
    }

    @Test
    public void serverListReachesGameAsEventsAndCounts() throws Exception {
        listLoaded();
        // data.files arrives as a JSON string, so the test searches its text for the filename
        // entry.
        JSONObject files = new JSONObject(waitFor("AllinSDK onAllinRequest ", "OnNeedDownloadFiles")).getJSONObject("request").getJSONObject("data");
        assertTrue(files.getString("files").contains("\"filename\":\"level1.bin\""));
        assertEquals("1", send("AssetsDownloaderExtend", "GetTotalFileCount", "{}", 0));
        assertEquals("1", send("AssetsDownloaderExtend", "GetDownloadFileCount", "{}", 0));
        assertEquals(String.valueOf(BYTES.length), send("AssetsDownloader", "getTotalSize", "{}", 0));
        assertEquals("100", send("AssetsDownloader", "backgroundDownloadProgress", "{}", 0));
        assertEquals("true", send("AssetsDownloader", "isDownloadFinished", "{}", 0));
        assertEquals("1", send("AssetsDownloader", "getDownloadStatus", "{}", 0));
        // The fetched list is also saved under the app's files directory as
        // allinsdk/subpackageList.json.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "allinsdk/subpackageList.json").exists());
    }

    /** openDownload fetches the listed file the device lacks through FileDownloader; the game hears the progress and the finish. */
    @Test
    public void openDownloadFetchesTheMissingFile() throws Exception {
        // level2.bin is listed but never written to the cache, so it is the one file the device
        // lacks.
        byte[] level2 = "level-2 data".getBytes(StandardCharsets.UTF_8);
        server.subpackageFiles.put("level2.bin", level2);
        // The download service is bound before the manager is created and before openDownload is
        // sent.
        UnityHostExample.bindDownloadService();
        newManager();
        assertEquals("true", send("AssetsDownloaderExtend", "SwitchListening", "{\"status\":1}", 0));
        waitFor("AllinSDK onAllinRequest ", "OnNeedDownloadFiles");
        assertEquals("false", send("AssetsDownloader", "isDownloadFinished", "{}", 0));

        assertEquals("true", send("AssetsDownloader", "openDownload", "{}", 0));
        waitFor("AllinSDK onAllinRequest ", "OnFinish");
        // After the fetch both listed files count as downloaded, so downloadCount is "2".
        assertEquals("2", new JSONObject(waitFor("AllinSDK onAllinRequest ", "OnTotalFileProgress"))
                .getJSONObject("request").getJSONObject("data").getString("downloadCount"));
        assertEquals("true", send("AssetsDownloader", "isDownloadFinished", "{}", 0));
        String path = new JSONObject(send("AssetsDownloader", "getDownloadAssetPath", "{\"path\":\"level2.bin\"}", 0)).getString("path");
        assertEquals(cache + "/level2.bin", path);
        assertEquals("true", send("AssetsDownloader", "fileIsExist", "{\"filePath\":\"" + path + "\"}", 0));
        // The fetched file holds exactly the bytes the server was given.
        assertArrayEquals(level2, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void downloadAssetPathSync() throws Exception {
        listLoaded();
        JSONObject hit = new JSONObject(send("AssetsDownloader", "getDownloadAssetPath", "{\"path\":\"level1.bin\"}", 0));
        // A listed name gives code 1 and its cache path; an unlisted name gives code 800002, and
        // no path is read.
        assertEquals(1, hit.getInt("code"));
        assertEquals(cache + "/level1.bin", hit.getString("path"));
        JSONObject miss = new JSONObject(send("AssetsDownloader", "getDownloadAssetPath", "{\"path\":\"other.bin\"}", 0));
        assertEquals(800002, miss.getInt("code"));
    }

    @Test
    public void downloadAssetPathAsync() throws Exception {
        listLoaded();
        // With returnType 1 the answer comes as an onAllinResponse message; "data/level1.bin" is
        // expected to resolve to cache + "/level1.bin".
        send("AssetsDownloader", "getDownloadAssetPathAsync", "{\"path\":\"data/level1.bin\"}", 1);
        JSONObject r = new JSONObject(waitFor("AllinSDK onAllinResponse ", "getDownloadAssetPathAsync")).getJSONObject("response");
        assertEquals(cache + "/level1.bin", r.getJSONObject("data").getString("sandboxPath"));
    }

    @Test
    public void serverDownFallsBackToNoList() throws Exception {
        // With the server stopped before the manager starts, the list request fails, yet OnFinish
        // still arrives and the total count is 0.
        server.stop();
        newManager();
        assertEquals("true", send("AssetsDownloaderExtend", "SwitchListening", "{\"status\":1}", 0));
        waitFor("AllinSDK onAllinRequest ", "OnFinish");
        assertEquals("0", send("AssetsDownloaderExtend", "GetTotalFileCount", "{}", 0));
        // A new server is started so that tearDown stops a running one.
        server = GameServer.start();
    }
}
