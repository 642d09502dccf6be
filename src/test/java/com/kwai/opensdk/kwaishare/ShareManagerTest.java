/*
 * Drives the game bridge's Relation router end to end under Robolectric. Each test builds a
 * Relation JSON request with send and lets the loaded plugins route it to the com.smile.gifmaker
 * package. It then checks either the Intent that KwaiApp.received recorded or the code the game
 * got back in UnityPlayer.messages. setUp loads the plugins, points the SDK at a fresh GameServer
 * and builds MainActivity, in that order, then clears the shared static lists so one test's
 * messages cannot satisfy another test's await. The app counts as installed only after
 * installKwaiApp, and share also needs a player logged in through login.
 */
package com.kwai.opensdk.kwaishare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.kwai.common.login.GameToken;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.game.MainActivity;
import com.kwai.game.UnityHostExample;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.standin.GameServer;
import com.smile.gifmaker.KwaiApp;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

/** The Relation bridge's Kwai share calls, through the ks channel's share plugin to the Kwai app stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    /**
     * Each test gets its own folder, deleted afterwards, so a file the share checks find was
     * always created by that test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Started per test in setUp and stopped in tearDown; the SDK's base URL is repointed at it
     * each time.
     */
    private GameServer server;

    @Before
    public void setUp() {
        AllInSDKClient.isMock = false;
        PluginsManager.getInstance().setDefaultPluginCreator(null);
        // The plugins the app start creates once the privacy terms are agreed.
        PluginsManager.getInstance().loadPlugins(RuntimeEnvironment.getApplication());
        // The SDK is pointed at this test's server before MainActivity is built, so requests made
        // while the activity starts already reach it.
        server = GameServer.start();
        GameServer.pointSdkAt(server.baseUrl());
        Robolectric.buildActivity(MainActivity.class).setup();
        // Starts logged out, so only login makes a player present and the 2004 case in the last
        // test holds.
        KwaiUserDispatcher.getInstance().cleanUserInfoWhenLogoff();
        UnityPlayer.messages.clear();
        KwaiApp.received.clear();
        // By default the app accepts what it is sent; only the last test switches this to a
        // cancel.
        KwaiApp.userAnswer = Activity.RESULT_OK;
    }

    @After
    public void tearDown() {
        KwaiUserDispatcher.getInstance().cleanUserInfoWhenLogoff();
        // Restored here because userAnswer is static and the last test leaves it at
        // RESULT_CANCELED.
        KwaiApp.userAnswer = Activity.RESULT_OK;
        server.stop();
    }

    /**
     * Wraps a Relation call in the bridge envelope with the fixed session id s1. data is pasted in
     * as raw JSON text, so it must already be valid JSON. In these tests returnType 0 gets a
     * direct "true" or "false" answer, and 2 gets its answer later as a message to the game.
     */
    private static String send(String function, String data, int returnType) {
        return AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"s1\"},\"request\":{\"router\":\"Relation\",\"function\":\""
                + function + "\",\"data\":" + data + "},\"returnType\":" + returnType + "}");
    }

    /**
     * Polls up to 200 times. Each round first runs the main looper's pending tasks, then asks the
     * condition, and returns the first non-null value. The 20 ms sleeps give work on other threads
     * about 4 s in all, and a timeout reports both message logs.
     */
    private static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            T t = condition.call();
            if (t != null) {
                return t;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out; game got " + UnityPlayer.messages + ", app got " + KwaiApp.received);
    }

    private static Intent request() throws Exception {
        // The most recent Intent the app received, so after several sends it is the one the latest
        // request produced.
        return await(() -> KwaiApp.received.isEmpty() ? null : KwaiApp.received.get(KwaiApp.received.size() - 1));
    }

    /** The code of the game's next Relation onShareCallback after a Relation.share of that file. */
    private static int share(String path) throws Exception {
        // Cleared first so that an onShareCallback left by an earlier share in the same test is
        // not read as this one's answer.
        UnityPlayer.messages.clear();
        // exParams is a JSON string nested as a string value; it and the tag come back unchanged
        // as the ex_params and tag extras in the video test.
        send("share", new JSONObject().put("filePath", path).put("exParams", "{\"level\":3}").put("tag", "boss").toString(), 2);
        return await(() -> {
            // Scans a copy of the list, so a message added while the loop runs cannot disturb the
            // iteration.
            for (String m : UnityPlayer.messages.toArray(new String[0])) {
                if (m.startsWith("AllinSDK onAllinRequest ") && m.contains("onShareCallback")) {
                    // Strips the prefix and reads request.data.code, e.g. a message ending in
                    // "data":{"code":0}}} yields 0.
                    return new JSONObject(m.substring("AllinSDK onAllinRequest ".length())).getJSONObject("request").getJSONObject("data").getInt("code");
                }
            }
            return null;
        });
    }

    private static void installKwaiApp() {
        UnityHostExample.install("com.smile.gifmaker", "9.0.0", 1);
    }

    private void login() {
        // Handing the dispatcher a game token is what makes share see a logged-in player.
        KwaiUserDispatcher.getInstance().handleGameToken(new GameToken("g7", "t7", "s7", false, false, false, false));
    }

    @Test
    public void shareMessageHandsTheLinkCardToTheApp() throws Exception {
        installKwaiApp();
        send("shareMessage", "{\"openId\":\"o1\",\"targetOpenId\":\"o2\",\"url\":\"https://tides.example/x\",\"title\":\"Tides\","
                + "\"description\":\"come\",\"image\":\"\"}", 2);
        Intent card = request();
        assertEquals("kwai://message", card.getDataString());
        // All five extras are joined with spaces and compared in a single assertion.
        assertEquals("Tides https://tides.example/x come o2 o1", card.getStringExtra("title") + " " + card.getStringExtra("url") + " "
                + card.getStringExtra("description") + " " + card.getStringExtra("target_open_id") + " " + card.getStringExtra("open_id"));
    }

    @Test
    public void showProfileOpensThatProfileInTheApp() throws Exception {
        installKwaiApp();
        send("showProfile", "{\"targetOpenId\":\"o2\"}", 2);
        Intent profile = request();
        assertEquals("kwai://profile", profile.getDataString());
        assertEquals("o2", profile.getStringExtra("target_open_id"));
    }

    @Test
    public void saveImageHandsThePngToTheApp() throws Exception {
        installKwaiApp();
        File png = dir.newFile("shot.png");
        // With returnType 0, saveImage answers synchronously with "true" once the app is installed
        // and the file exists.
        assertEquals("true", send("saveImage", new JSONObject().put("filePath", png.getPath()).toString(), 0));
        Intent save = request();
        assertEquals("kwai://save", save.getDataString());
        assertEquals(png.getAbsolutePath() + " image", save.getStringExtra("file") + " " + save.getStringExtra("type"));
    }

    @Test
    public void shareOfAVideoIsPostedAsThePlayer() throws Exception {
        installKwaiApp();
        login();
        File video = dir.newFile("clip.mp4");
        assertEquals(0, share(video.getPath()));
        Intent post = request();
        assertEquals("kwai://share", post.getDataString());
        assertEquals(video.getAbsolutePath() + " video boss {\"level\":3}", post.getStringExtra("file") + " " + post.getStringExtra("type")
                + " " + post.getStringExtra("tag") + " " + post.getStringExtra("ex_params"));
        // Only the shape of open_id is checked here: 32 lowercase hex characters.
        assertTrue(post.getStringExtra("open_id").matches("[0-9a-f]{32}"));
    }

    @Test
    public void withoutTheAppTheFileOrThePlayerNothingReachesTheApp() throws Exception {
        File png = dir.newFile("shot.png");
        login();
        assertEquals(6004, share(png.getPath()));
        assertEquals("false", send("saveImage", new JSONObject().put("filePath", png.getPath()).toString(), 0));

        installKwaiApp();
        String missing = new File(dir.getRoot(), "gone.mp4").getPath();
        assertEquals(6003, share(missing));
        assertEquals(6003, share(dir.newFile("notes.txt").getPath()));
        assertEquals("false", send("saveVideo", new JSONObject().put("filePath", missing).toString(), 0));
        // Checked before the cancel case, whose 6002 comes from the app's own answer.
        assertTrue(KwaiApp.received.isEmpty());

        KwaiApp.userAnswer = Activity.RESULT_CANCELED;
        assertEquals(6002, share(png.getPath()));
        KwaiUserDispatcher.getInstance().cleanUserInfoWhenLogoff();
        // Logging off after the cancel shows that the logged-out check is reported as 2004 even
        // when a file that passed every other check is given.
        assertEquals(2004, share(png.getPath()));
    }
}
