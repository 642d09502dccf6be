/*
 * Drives Launcher calls through AllinBridge as the game would, against a local GameServer the SDK
 * is pointed at, and checks the privacy dialog flow under Robolectric. setUp rebuilds process-wide
 * state (privacy manager singleton, client application field, cached protocol text, Unity message
 * list) before each test, then starts the server and the main activity; tearDown stops the server.
 * Asynchronous results are read by polling: waitForDialog and waitForResponse idle the main looper
 * and sleep until a new dialog shows or a matching onAllinResponse message appears in
 * UnityPlayer.messages. Tests press dialog buttons by their visible text, then assert on
 * launchData, privacy state and config.
 */
package com.kwai.opensdk.allin.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwai.common.GlobalData;
import com.kwai.common.mock.MockSDKClient;
import com.kwai.common.mock.permission.MockRemindDialog;
import com.kwai.common.permission.PermissionProtocolDialog;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.permission.model.PermissionModel;
import com.kwai.common.utils.DataUtil;
import com.kwai.game.MainActivity;
import com.kwai.opensdk.AllInSDKClientImpl;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.standin.GameServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/** Launcher.init from the start: privacy dialog, consent, options config, launchData to the game. */
@RunWith(RobolectricTestRunner.class)
public class LauncherInitTest {
    /**
     * Started fresh in setUp and stopped in tearDown; one test stops it early so the SDK finds no
     * backend.
     */
    private GameServer server;
    /**
     * Kept so a test can check that refusing privacy finishes the activity.
     */
    private ActivityController<MainActivity> main;

    /** Replaces the privacy manager's singleton, as a new process would have it. */
    public static void freshPrivacyManager() throws Exception {
        // The nested holder's binary name uses $, and its private static INSTANCE is what
        // getInstance hands out.
        Field holder = Class.forName(PermissionRemindManager.class.getName() + "$PermissionRemindManagerHolder").getDeclaredField("INSTANCE");
        holder.setAccessible(true);
        Constructor<PermissionRemindManager> c = PermissionRemindManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        // A null target sets the static field; the new manager comes from the private no-arg
        // constructor, so the previous instance's state is no longer reachable.
        holder.set(null, c.newInstance());
    }

    @Before
    public void setUp() throws Exception {
        // A new process: the privacy manager's one-shot state starts afresh and the app start
        // (already run by the Application, on the manager an earlier test left) registers on it.
        freshPrivacyManager();
        // The client keeps its application in this field; it is nulled before onApplicationCreate
        // is called again on the new manager.
        Field started = AllInSDKClientImpl.class.getDeclaredField("application");
        started.setAccessible(true);
        started.set(AllInSDKClientImpl.getInstance(), null);
        AllInSDKClient.onApplicationCreate(RuntimeEnvironment.getApplication());
        // Without this, protocol text fetched in an earlier test would be shown instead of this
        // test's server text or the built-in default.
        Field protocol = PermissionModel.class.getDeclaredField("protocolContent");
        protocol.setAccessible(true);
        protocol.set(PermissionModel.getInstance(), null);
        // The message list is static and shared across tests; clearing it keeps waitForResponse
        // from matching a response left by an earlier test.
        UnityPlayer.messages.clear();
        server = GameServer.start();
        // Must come before the activity is built so that every request from then on goes to this
        // server.
        GameServer.pointSdkAt(server.baseUrl());
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * data is inserted as raw JSON, so callers pass an object literal whose nested config is an
     * escaped JSON string; tests use returnType 0 when they read the returned string directly and
     * 1 when they await waitForResponse.
     */
    private static String send(String function, String data, int returnType) {
        return AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"s-" + function + "\"},\"request\":{\"router\":\"Launcher\",\"function\":\""
                + function + "\",\"data\":" + data + "},\"returnType\":" + returnType + "}");
    }

    private static Dialog waitForDialog(Dialog previous) throws InterruptedException {
        // 500 rounds of idling and 20 ms sleeps give roughly ten seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            Dialog d = ShadowDialog.getLatestDialog();
            // Passing the previous dialog makes the wait skip it, so after a click only a newly
            // shown dialog is returned.
            if (d != null && d != previous && d.isShowing()) {
                return d;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog");
    }

    private static JSONObject waitForResponse(String function) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            // Iterates over an array copy, so the loop works on a snapshot of the list.
            for (String m : UnityPlayer.messages.toArray(new String[0])) {
                // Matches the prefix and the quoted function name anywhere in the message; the
                // first match wins, and its remainder is parsed for the response object.
                if (m.startsWith("AllinSDK onAllinResponse ") && m.contains("\"" + function + "\"")) {
                    return new JSONObject(m.substring("AllinSDK onAllinResponse ".length())).getJSONObject("response");
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no response to " + function);
    }

    private static void click(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, view);
        // Idling runs what the click posted to the main looper before the caller looks for the
        // next dialog.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        // Depth-first search for a visible TextView whose text equals the label exactly; hidden
        // views with the same text are skipped, and the first match in child order is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String desc(Dialog dialog) {
        // Looks up tv_desc by resource name in the app's package; a dialog without that view makes
        // this throw.
        return ((TextView) dialog.findViewById(dialog.getContext().getResources().getIdentifier("tv_desc", "id", dialog.getContext().getPackageName()))).getText().toString();
    }

    @Test
    public void initShowsPrivacyThenAgreeDeliversLaunchData() throws Exception {
        send("init", "{\"config\":\"{\\\"gameName\\\":\\\"demo\\\"}\"}", 1);
        // getConfig answers synchronously before consent and already carries the app id.
        JSONObject config = new JSONObject(send("getConfig", "{}", 0));
        assertEquals("ks_allin_demo_app", config.getString("appId"));
        Dialog privacy = waitForDialog(null);
        assertTrue(privacy instanceof PermissionProtocolDialog);
        assertTrue(desc(privacy).contains("应用 ks_allin_demo_app 隐私协议"));
        // Privacy stays disabled until the agree button is pressed.
        assertFalse(PermissionRemindManager.isPrivacyEnable());

        click(privacy, "同意");
        JSONObject launch = waitForResponse("init").getJSONObject("data").getJSONObject("launchData");
        assertEquals("ks", launch.getString("channel"));
        assertEquals("ks_allin_demo_app", launch.getString("appId"));
        assertEquals("official", launch.getString("marketChannel"));
        assertTrue(PermissionRemindManager.isPrivacyEnable());
        // Consent is also written to the global config as privacy_remind.
        assertTrue(new JSONObject(DataUtil.getGlobalConfig()).getBoolean("privacy_remind"));

        // setConfig returns the string "true"; the scopes read back as the same array, while
        // channel is unchanged.
        assertEquals("true", send("setConfig", "{\"configs\":\"{\\\"scopes\\\":[\\\"user_info\\\",\\\"friends\\\"],\\\"serverId\\\":\\\"s9\\\"}\"}", 0));
        config = new JSONObject(send("getConfig", "{}", 0));
        assertEquals("[\"user_info\",\"friends\"]", config.getJSONArray("scopes").toString());
        assertEquals("ks", config.getString("channel"));
        assertEquals("false", send("isMock", "{}", 0));

        send("uploadLog", "{\"flagName\":\"crash-1\"}", 1);
        // uploadLog answers asynchronously with data code 1.
        assertEquals(1, waitForResponse("uploadLog").getJSONObject("data").getInt("code"));
    }

    @Test
    public void agreeStartsInitWhenNoPluginWaitsForIt() throws Exception {
        // A process whose plugins registered no agree listener, on a channel without the test suite.
        freshPrivacyManager();
        // The channel property is process-wide, so finally restores it for later tests.
        GlobalData.getProperties().setProperty("channel", "huawei");
        try {
            send("init", "{\"config\":\"{}\"}", 1);
            click(waitForDialog(null), "同意");
            assertEquals("huawei", waitForResponse("init").getJSONObject("data").getJSONObject("launchData").getString("channel"));
        } finally {
            GlobalData.getProperties().setProperty("channel", "ks");
        }
    }

    @Test
    public void declineShowsReconfirmWhoseRefusalExits() throws Exception {
        send("init", "{\"config\":\"{}\"}", 1);
        Dialog privacy = waitForDialog(null);
        click(privacy, "不同意");
        // The first refusal shows a confirming dialog instead of exiting.
        Dialog confirm = waitForDialog(privacy);
        // "Go to agree" brings the privacy dialog back.
        click(confirm, "去同意");
        Dialog again = waitForDialog(confirm);
        assertTrue(again instanceof PermissionProtocolDialog);
        click(again, "不同意");
        // The second refusal, confirmed, finishes the activity and kills the process, and no
        // launchData reaches the game.
        click(waitForDialog(again), "暂不");
        assertTrue(main.get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(PermissionRemindManager.isPrivacyEnable());
        assertFalse(UnityPlayer.messages.toString().contains("launchData"));
    }

    @Test
    public void serverDownShowsBuiltInTextAndReportsInitError() throws Exception {
        // Stopped before init, so the dialog shows the default protocol text rendered from HTML,
        // and after consent init reports error code -1 with null data.
        server.stop();
        send("init", "{\"config\":\"{}\"}", 1);
        Dialog privacy = waitForDialog(null);
        assertEquals(Html.fromHtml(PermissionModel.getDefaultProtocolContent(false)).toString(), desc(privacy));
        click(privacy, "同意");
        JSONObject response = waitForResponse("init");
        assertEquals(-1, response.getJSONObject("error").getInt("code"));
        assertTrue(response.isNull("data"));
    }

    /**
     * Mock mode is another build of the app: for the process it installs the mock plugins, push and
     * share, which the program never takes back. Tests in mock mode carry this Config, which no other
     * test has: it gives them a Robolectric sandbox (class loader, so static state) of their own, as
     * a separate process would, so what mock mode installs never reaches the other tests.
     */
    public static final String MOCK_BUILD = "com.kwai.common.mock";

    @Test
    @Config(instrumentedPackages = MOCK_BUILD)
    public void mockModeFromConfigStarts() throws Exception {
        // This property switches init to mock mode, seen as a MockRemindDialog and isMock
        // answering "true".
        GlobalData.getProperties().setProperty("allin_mock", "true");
        send("init", "{\"config\":\"{}\"}", 1);
        Dialog privacy = waitForDialog(null);
        assertTrue(privacy instanceof MockRemindDialog);
        click(privacy, "同意");
        assertEquals("ks", waitForResponse("init").getJSONObject("data").getJSONObject("launchData").getString("channel"));
        assertTrue(MockSDKClient.isMock());
        assertEquals("true", send("isMock", "{}", 0));
    }
}
