/*
 * Shows the game notice through the Notice bridge router and checks its web page and the
 * getGameNotice bridge. setUp starts GameServer, builds MainActivity, fetches the global config
 * and waits until it holds the notice page's address key. It then clears GameNoticeManager's
 * singleton so the next use rereads those options. The test finds the notice frame in
 * FrameViewContainer, calls the bridge as the page would through shouldOverrideUrlLoading, and
 * reads the JavaScript the bridge evaluates.
 */
package com.kwai.common.notice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.internal.web.AllInDefaultWebView;
import com.kwai.common.notice.GameNoticeManager;
import com.kwai.common.utils.DataUtil;
import com.kwai.game.MainActivity;
import com.kwai.opensdk.allin.client.LauncherInitTest;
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
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/** The game notice from the start: the stand-in's data-file notices, the notice page and its bridge. */
@RunWith(RobolectricTestRunner.class)
public class GameNoticeViewTest {
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        LauncherInitTest.freshPrivacyManager();
        server = GameServer.start();
        GameServer.pointSdkAt(server.baseUrl());
        Robolectric.buildActivity(MainActivity.class).setup();
        UnityPlayer.messages.clear();
        // The options as the SDK's start fetches them (the notice page's address among them).
        ConfigTask.requestGlobalConfig();
        // Polls for up to about 5 s (500 × 10 ms), idling the main looper, until the config text
        // holds the sdk_notice_html_utl key.
        for (int i = 0; i < 500 && !String.valueOf(DataUtil.getGlobalConfig()).contains("sdk_notice_html_utl"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // A new process: the notice manager reads the options when first used.
        Field instance = GameNoticeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null drops the cached manager.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void send(String function, String data, int returnType) {
        AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"n-" + function + "\"},\"request\":{\"router\":\"Notice\",\"function\":\""
                + function + "\",\"data\":" + data + "},\"returnType\":" + returnType + "}");
        ShadowLooper.idleMainLooper();
    }

    /**
     * Calls what up to 500 times, 10 ms apart, idling the main looper before each call, and
     * returns the first non-null result.
     */
    private static String waitFor(java.util.concurrent.Callable<String> what) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            String s = what.call();
            if (s != null) {
                return s;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing came");
    }

    @Test
    public void noticeDialogShowsTheStandInPageAndAnswersItsCall() throws Exception {
        send("showGameNoticeDialog", "{\"noticeType\":1}", 2);
        // The notice is the newest frame pushed onto the current container.
        FrameView frame = FrameViewContainer.getCurrent().getFrames().get(FrameViewContainer.getCurrent().getFrames().size() - 1);
        assertTrue(frame instanceof GameNoticeView);
        AllInDefaultWebView page = (AllInDefaultWebView) frame.getView().findViewById(
                frame.getActivity().getResources().getIdentifier("game_notice_webview", "id", frame.getActivity().getPackageName()));
        WebView webView = page.getWebView();
        // The notice address comes from the fetched options, so it points at this server.
        assertEquals(server.baseUrl() + "/game-proclamation/index", shadowOf(webView).getLastLoadedUrl());

        // The page asks for its notices through the getGameNotice bridge, as its script does: the
        // data file's game notices come back.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "kwai://getGameNotice?callback=onNotice"));
        // The bridge answers asynchronously, so the test waits for a call to onNotice instead of
        // reading the JavaScript at once.
        String js = waitFor(() -> {
            String last = shadowOf(webView).getLastEvaluatedJavascript();
            return last != null && last.startsWith("javascript:onNotice(") ? last : null;
        });
        // Strips "javascript:onNotice(" and the closing parenthesis, leaving the argument object.
        JSONObject arg = new JSONObject(js.substring("javascript:onNotice(".length(), js.length() - 1));
        assertEquals(1, arg.getInt("type"));
        // result holds the notice response as a JSON string, hence the second parse.
        JSONObject result = new JSONObject(arg.getString("result"));
        assertEquals(0, result.getInt("code"));
        // Index 1 is the second notice in the returned data.
        assertEquals("新版本上线", result.getJSONArray("data").getJSONObject(1).getString("title"));

        // The page's close button closes the dialog.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "com.kwai.game.sdk://closeH5?close=true"));
        // The close address is handled and removes the notice frame from the container.
        assertFalse(FrameViewContainer.getCurrent().getFrames().contains(frame));
    }
}
