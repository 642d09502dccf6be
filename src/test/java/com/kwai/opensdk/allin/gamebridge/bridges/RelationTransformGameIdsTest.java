/*
 * Checks Relation.transformGameIds against the local GameServer. setUp and tearDown both clear the
 * logged-in user, so each test starts logged out and leaves no user behind. transform clears
 * messages, sends the request with returnType 1, and polls up to 100 times, 50 ms apart, for an
 * onAllinResponse that mentions the function, then returns its data.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kwai.common.login.GameToken;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.game.MainActivity;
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

/** Relation.transformGameIds: the logged-in game asks the server for its players' open ids. */
@RunWith(RobolectricTestRunner.class)
public class RelationTransformGameIdsTest {
    private GameServer server;

    @Before
    public void setUp() {
        server = GameServer.start();
        GameServer.pointSdkAt(server.baseUrl());
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs after the activity setup, so nothing logged in by the start remains.
        KwaiUserDispatcher.getInstance().cleanUserInfoWhenLogoff();
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        KwaiUserDispatcher.getInstance().cleanUserInfoWhenLogoff();
        server.stop();
    }

    private static JSONObject transform() throws Exception {
        // Cleared first so a reply to an earlier call is never taken as this one's.
        UnityPlayer.messages.clear();
        AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"t1\"},\"request\":{\"router\":\"Relation\",\"function\":\"transformGameIds\","
                + "\"data\":{\"gameIds\":[\"g1\",\"g2\"]}},\"returnType\":1}");
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            for (String m : UnityPlayer.messages.toArray(new String[0])) {
                if (m.startsWith("AllinSDK onAllinResponse ") && m.contains("transformGameIds")) {
                    return new JSONObject(m.substring("AllinSDK onAllinResponse ".length())).getJSONObject("response").getJSONObject("data");
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no answer in " + UnityPlayer.messages);
    }

    @Test
    public void openIdsOfTheGivenGameIdsOnlyWhenLoggedIn() throws Exception {
        // While logged out, openIdMps is an empty object.
        assertEquals("{}", transform().getJSONObject("openIdMps").toString());

        // handleGameToken logs a user in; the server then returns one open id per requested game
        // id.
        KwaiUserDispatcher.getInstance().handleGameToken(new GameToken("g9", "t9", "s9", false, false, false, false));
        JSONObject ids = transform().getJSONObject("openIdMps");
        assertEquals(2, ids.length());
        // Each id is 32 lowercase hex characters, and the two ids differ.
        assertTrue(ids.getString("g1").matches("[0-9a-f]{32}") && !ids.getString("g1").equals(ids.getString("g2")));
    }
}
