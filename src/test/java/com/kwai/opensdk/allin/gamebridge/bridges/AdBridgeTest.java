/*
 * Sends Ad router requests through AllinBridge as the game does and reads the events the SDK sends
 * back, which reach the game as onAllinRequest messages in UnityPlayer.messages. Setup order
 * matters: addParam registers a channel's app keys and placement ids, switchChannel selects one
 * and initAdConfig maps positions to ad types before anything loads. send idles the main looper
 * after each request so posted events are delivered. events() then returns and clears them, so
 * each call sees only the events since the last one.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kwai.game.MainActivity;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.standin.GameServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Ad requests as the game sends them, and the ad events it gets back. */
@RunWith(RobolectricTestRunner.class)
public class AdBridgeTest {
    private GameServer server;

    @Before
    public void setUp() {
        // Cleared before the activity starts, so events() sees only this test's messages.
        UnityPlayer.messages.clear();
        server = GameServer.start();
        GameServer.pointSdkAt(server.baseUrl());
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The idle after each request delivers posted ad events before the caller reads them.
     */
    private static String send(String function, String data, int returnType) {
        String reply = AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"s-" + function + "\"},\"request\":{\"router\":\"Ad\",\"function\":\""
                + function + "\",\"data\":" + data + "},\"returnType\":" + returnType + "}");
        ShadowLooper.idleMainLooper();
        return reply;
    }

    /** The Ad events the game got, as "function data", taken off the messages. */
    private static List<String> events() throws Exception {
        List<String> events = new ArrayList<>();
        for (String m : UnityPlayer.messages.toArray(new String[0])) {
            if (m.startsWith("AllinSDK onAllinRequest ")) {
                JSONObject request = new JSONObject(m.substring("AllinSDK onAllinRequest ".length())).getJSONObject("request");
                events.add(request.getString("function") + " " + request.getJSONObject("data"));
            }
        }
        UnityPlayer.messages.clear();
        return events;
    }

    @Test
    public void rewardAdLoadsShowsAndCloses() throws Exception {
        send("addParam", "{\"appId\":\"app-1\",\"appKey\":\"k1\",\"channel\":\"chA\",\"bannerId\":\"b-1\",\"rewardVideoId\":\"rv-1\"}", 2);
        send("switchChannel", "{\"channel\":\"chA\"}", 2);
        send("initAdConfig", "{\"adsConfig\":{\"ads\":[{\"adType\":4,\"position\":\"revive\"},{\"adType\":0,\"position\":\"bottom\"}],"
                + "\"bannerAdSize\":{\"width\":320,\"height\":50},\"bannerPosition\":2}}", 2);
        // The cache count is read first rather than assumed; a load adds one and a show uses it
        // up.
        int cached = Integer.parseInt(send("getCacheSuccessVideoSize", "{}", 0));
        send("loadADByType", "{\"id\":\"revive\",\"type\":4}", 2);
        assertEquals("[onAdLoad {\"channel\":\"chA\",\"slotId\":\"revive\",\"code\":0,\"msg\":\"success\"}]", events().toString());
        assertEquals(cached + 1, Integer.parseInt(send("getCacheSuccessVideoSize", "{}", 0)));

        send("showAd", "{\"scene\":\"level3\",\"position\":\"revive\"}", 2);
        List<String> shown = events();
        assertEquals("onAdShow {\"channel\":\"chA\",\"slotId\":\"revive\"}", shown.get(0));
        // The second event after a show is onPaidEvent, whose adValue names the slot and gives the
        // ad type as the string "4".
        JSONObject value = new JSONObject(shown.get(1).substring("onPaidEvent ".length())).getJSONObject("adValue");
        assertEquals("revive", value.getString("slotId"));
        assertEquals("4", value.getString("adType"));
        assertEquals(cached, Integer.parseInt(send("getCacheSuccessVideoSize", "{}", 0)));

        // Hiding a type-4 ad ends it with completion, a reward whose msg is the show's scene, and
        // close, in that order.
        send("hideAd", "{\"adType\":4}", 2);
        assertEquals("[onAdCompletion {\"channel\":\"chA\",\"code\":0,\"msg\":\"completed\"}, "
                + "onAdReward {\"channel\":\"chA\",\"slotId\":\"revive\",\"code\":0,\"msg\":\"level3\"}, "
                + "onAdClose {\"channel\":\"chA\",\"slotId\":\"revive\"}]", events().toString());
        // Shown once: a second show of the position has nothing loaded.
        send("showAd", "{\"scene\":\"level3\",\"position\":\"revive\"}", 2);
        // A second show of the same position, with nothing loaded, reports completion with code
        // -2.
        assertTrue(events().get(0).startsWith("onAdCompletion {\"channel\":\"chA\",\"code\":-2,"));
    }

    @Test
    public void channelsComeFromTheAddedParamsAndSwitchOnlyToThose() throws Exception {
        send("addParam", "{\"appId\":\"app-b\",\"appKey\":\"kb\",\"channel\":\"chB\",\"bannerId\":\"bb\"}", 2);
        send("addParam", "{\"appId\":\"app-c\",\"appKey\":\"kc\",\"channel\":\"chC\"}", 2);
        JSONArray channels = new JSONArray(send("getSupportChannel", "{}", 0));
        // Added channels are listed in the order they were added; contains allows other channels
        // around them.
        assertTrue(channels.toString().contains("\"chB\",\"chC\""));

        send("switchChannel", "{\"channel\":\"chC\"}", 2);
        // Switching to an unregistered channel is ignored: the next load still reports chC.
        send("switchChannel", "{\"channel\":\"nope\"}", 2);
        // chC has no banner placement: the network refuses the load, reported on chC.
        send("loadADByType", "{\"id\":\"bar\",\"type\":0}", 2);
        assertEquals("[onAdLoad {\"channel\":\"chC\",\"slotId\":\"bar\",\"code\":2,\"msg\":\"no placement id\"}]", events().toString());
        send("switchChannel", "{\"channel\":\"chB\"}", 2);
        send("loadADByType", "{\"id\":\"bar\",\"type\":0}", 2);
        assertEquals("[onAdLoad {\"channel\":\"chB\",\"slotId\":\"bar\",\"code\":0,\"msg\":\"success\"}]", events().toString());
    }
}
