/*
 * Checks that MainActivity hosts a UnityPlayer and sends it the network state on start, and that
 * AllinBridge requests reach the router they name and answer the game. Unknown functions or
 * routers come back as errors. Messages to the game are read from the static UnityPlayer.messages
 * list, which is cleared before each test. The proxy listener set on the AllinBridge singleton is
 * removed after each test, so it cannot collect replies from another test.
 */
package com.kwai.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.opensdk.allin.gamebridge.receiver.AllinBridgeReceiver;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        AllinBridge.getInstance().setProxyListener(null);
    }

    /**
     * Returns the text after prefix from the last message that starts with it, or null if none
     * does. For example, messages "A x" and "A y" with prefix "A " give "y". It loops over a copy,
     * so a message added during the scan does not disturb the loop.
     */
    private static String last(String prefix) {
        String found = null;
        for (String m : new ArrayList<>(UnityPlayer.messages)) {
            if (m.startsWith(prefix)) {
                found = m.substring(prefix.length());
            }
        }
        return found;
    }

    @Test
    public void startHostsUnityAndReportsTheNetwork() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.mUnityPlayer);
        assertTrue(activity.mUnityPlayer.isResumed());
        assertEquals(activity, UnityPlayer.currentActivity);
        assertEquals("Kwai Game", MainActivity.getAppName(activity));
        // The network state arrives as JSON with a code and a data object holding networkType.
        JSONObject state = new JSONObject(last("Unity3DCallback networkState "));
        assertEquals("SUCCESS", state.getString("code"));
        assertTrue(state.getJSONObject("data").has("networkType"));
    }

    @Test
    public void routedRequestReachesItsBridgeAndRepliesToTheGame() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        final List<String> proxied = new ArrayList<>();
        AllinBridge.getInstance().setProxyListener((type, msg) -> proxied.add(type + " " + msg));
        // With returnType 0, the synchronous reply is the string "true". The same result also
        // reaches the proxy listener as type 0 with message true.
        String reply = AllinBridge.getInstance().sendRequest(
                "{\"header\":{\"sessionId\":\"1\"},\"request\":{\"router\":\"Scheme\",\"function\":\"initSchemeList\",\"data\":{\"schemeList\":[\"mygame\"]}},\"returnType\":0}");
        assertEquals("true", reply);
        assertEquals("0 true", proxied.get(0));
    }

    @Test
    public void unknownFunctionAndRouterComeBackAsCommonError() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The Scheme router exists but has no function "nope". The error reaches the game as an
        // onCommonError message with code -1 and the function named in msg.
        AllinBridge.getInstance().sendRequest("{\"request\":{\"router\":\"Scheme\",\"function\":\"nope\"},\"returnType\":2}");
        JSONObject error = new JSONObject(last("AllinSDK onCommonError ")).getJSONObject("response").getJSONObject("error");
        assertEquals(-1, error.getInt("code"));
        assertEquals("not support function: nope", error.getString("msg"));
        // The broadcast path reaches the same error handling: AllinBridgeReceiver reads the
        // request JSON from the "data" extra, which here names a router that does not exist.
        Intent broadcast = new Intent().putExtra("data", "{\"request\":{\"router\":\"Nowhere\",\"function\":\"x\"}}");
        new AllinBridgeReceiver().onReceive(RuntimeEnvironment.getApplication(), broadcast);
        error = new JSONObject(last("AllinSDK onCommonError ")).getJSONObject("response").getJSONObject("error");
        assertEquals(-1, error.getInt("code"));
        // Runs whatever is still queued on the main looper before the test ends.
        ShadowLooper.idleMainLooper();
    }
}
