/*
 * Drives the bridge's AppsFlyer, CustomService, Sensitive and ServerList routers with JSON
 * requests shaped like the game's, against a local GameServer and a MainActivity built as the
 * SDK's host. Calls with returnType 0 are checked on the string sendRequest returns. Calls with
 * returnType 1 answer later through UnityPlayer.messages, which waitForResponse polls while idling
 * the main looper. setUp clears those messages, starts the server and points the SDK at its URL
 * before the activity is built, and tearDown stops it, so each test gets its own server and an
 * empty message list.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kwai.common.utils.DataUtil;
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

/** AppsFlyer, CustomService, Sensitive and ServerList requests as the game sends them. */
@RunWith(RobolectricTestRunner.class)
public class ServiceBridgesTest {
    /**
     * The running test's server; the last test stops it early to make every request fail, and
     * tearDown calls stop on it afterwards as well.
     */
    private GameServer server;

    @Before
    public void setUp() {
        // messages is a static list kept across tests, so a reply left over from an earlier test
        // could otherwise satisfy waitForResponse.
        UnityPlayer.messages.clear();
        server = GameServer.start();
        // Done before the activity is set up, so any request the SDK makes while starting goes to
        // this server.
        GameServer.pointSdkAt(server.baseUrl());
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the envelope from a per-function sessionId ("s-" plus the function), the router, the
     * function, the data inserted unquoted (so it must already be valid JSON) and the returnType.
     * For example, send("ServerList", "getGameZone", "{}", 1) sends
     * {"header":{"sessionId":"s-getGameZone"},"request":{"router":"ServerList","function":"getGameZone","data":{}},"returnType":1}.
     * The immediate answer is returned, and the asynchronous tests ignore it.
     */
    private static String send(String router, String function, String data, int returnType) {
        return AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"s-" + function + "\"},\"request\":{\"router\":\"" + router
                + "\",\"function\":\"" + function + "\",\"data\":" + data + "},\"returnType\":" + returnType + "}");
    }

    /** The "response" of the reply to function, which is then taken off the messages. */
    private static JSONObject waitForResponse(String function) throws Exception {
        // Up to 500 rounds with a 20 ms sleep each, roughly 10 s, before the AssertionError.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            // Scans a copy, so the matching message can be removed inside the loop without
            // disturbing the iteration.
            for (String m : UnityPlayer.messages.toArray(new String[0])) {
                // The function name is matched in quotes anywhere in the message, and the first
                // such reply wins.
                if (m.startsWith("AllinSDK onAllinResponse ") && m.contains("\"" + function + "\"")) {
                    // Removed so that a repeated request for the same function waits for its own
                    // reply, as the second isSensitiveWord and getGameZone calls do.
                    UnityPlayer.messages.remove(m);
                    return new JSONObject(m.substring("AllinSDK onAllinResponse ".length())).getJSONObject("response");
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no response to " + function);
    }

    @Test
    public void appsFlyerAnswersTheStoredAttributionIds() throws Exception {
        // With nothing stored yet, the data call answers an empty JSON object.
        assertEquals("{}", send("AppsFlyer", "getAppsflyerData", "{}", 0));
        DataUtil.saveSPValue("allin_af_id", "af-1");
        DataUtil.saveSPValue("allin_ga_id", "ga-1");
        DataUtil.saveSPValue("allin_af_data", "{\"media_source\":\"organic\",\"is_first_launch\":true}");
        assertEquals("af-1", send("AppsFlyer", "getAppsflyerId", "{}", 0));
        assertEquals("ga-1", send("AppsFlyer", "getGAId", "{}", 0));
        JSONObject data = new JSONObject(send("AppsFlyer", "getAppsflyerData", "{}", 0));
        assertEquals("organic", data.getString("media_source"));
        assertEquals("true", data.getString("is_first_launch"));
        // The result of the returnType 2 call is not read; the check is only that no onCommonError
        // message appears once the looper has run.
        send("AppsFlyer", "reportUserLevel", "{\"currentLevel\":7}", 2);
        ShadowLooper.idleMainLooper();
        assertFalse(UnityPlayer.messages.toString().contains("onCommonError"));
    }

    @Test
    public void userFeedbackFollowsTheFeedbackSwitch() throws Exception {
        // No customer-service plugin is set: its portal is not supported.
        assertEquals("false", send("CustomService", "isSupportCustomServicePage", "{}", 0));
        // With no feedback config saved, showUserFeedback answers false.
        assertEquals("false", send("CustomService", "showUserFeedback", "{}", 0));
        // Turning feedback on with a URL on the test server makes the page supported, and
        // showUserFeedback answers true; cookies go along as data.
        DataUtil.saveGlobalConfig("{\"feedback_enable\":true,\"customer_feedback_url\":\"" + server.baseUrl() + "/feedback\"}");
        assertEquals("true", send("CustomService", "isSupportCustomFeedbackPage", "{}", 0));
        assertEquals("true", send("CustomService", "showUserFeedback", "{\"cookies\":{\"role\":\"r1\"}}", 0));
        // feedback_enable stays true but the URL is gone, and showUserFeedback answers false
        // again, so it needs both the switch and the URL.
        DataUtil.saveGlobalConfig("{\"feedback_enable\":true}");
        assertEquals("false", send("CustomService", "showUserFeedback", "{}", 0));
    }

    @Test
    public void sensitiveWordsAreFoundAndMaskedByTheServer() throws Exception {
        // The sync call returns a JSON string whose sensitiveResult holds code, isSensitive, the
        // words found and the masked message.
        JSONObject sync = new JSONObject(send("Sensitive", "isSensitiveWorldSync", "{\"msg\":\"No CHEAT, no 外挂\",\"typeList\":[\"chat\"]}", 0))
                .getJSONObject("sensitiveResult");
        assertEquals(1, sync.getInt("code"));
        assertTrue(sync.getBoolean("isSensitive"));
        // Words are listed in the order they appear in the message.
        assertEquals("[\"CHEAT\",\"外挂\"]", sync.getJSONArray("sensitiveWords").toString());
        // Each word found is replaced by one asterisk per character: five for "CHEAT", two for
        // "外挂".
        assertEquals("No *****, no **", sync.getString("filterMsg"));

        // "admin" is on the name list only.
        send("Sensitive", "isSensitiveWord", "{\"msg\":\"hi admin\",\"typeList\":[\"chat\"]}", 1);
        // Asynchronous replies nest the same result under data.
        JSONObject async = waitForResponse("isSensitiveWord").getJSONObject("data").getJSONObject("sensitiveResult");
        assertEquals(1, async.getInt("code"));
        assertFalse(async.getBoolean("isSensitive"));
        assertEquals("hi admin", async.getString("filterMsg"));
        // Without a typeList, "admin" is found and masked to five asterisks.
        send("Sensitive", "isSensitiveWord", "{\"msg\":\"hi admin\"}", 1);
        assertEquals("hi *****", waitForResponse("isSensitiveWord").getJSONObject("data").getJSONObject("sensitiveResult").getString("filterMsg"));
    }

    @Test
    public void serverListGivesTheZoneThenItsGroupedServers() throws Exception {
        send("ServerList", "getGameZone", "{}", 1);
        JSONObject zone = waitForResponse("getGameZone").getJSONObject("data");
        // Success is code 0 here, whereas the Sensitive results use 1.
        assertEquals(0, zone.getInt("code"));
        long zoneId = zone.getLong("zoneId");
        // kwaiGatewayZoneInfo repeats the top-level zoneId and zoneName.
        assertEquals(zoneId, zone.getJSONObject("kwaiGatewayZoneInfo").getLong("zoneId"));
        assertEquals(zone.getString("zoneName"), zone.getJSONObject("kwaiGatewayZoneInfo").getString("zoneName"));
        // The same device stays in its zone.
        send("ServerList", "getGameZone", "{}", 1);
        assertEquals(zoneId, waitForResponse("getGameZone").getJSONObject("data").getLong("zoneId"));

        send("ServerList", "getServerList", "{\"zoneId\":1}", 1);
        JSONObject list = waitForResponse("getServerList").getJSONObject("data").getJSONObject("serverListData");
        // Zone 1 has two groups; the second group, "11-12服", holds two servers.
        assertEquals(2, list.getJSONArray("groupDatas").length());
        JSONObject second = list.getJSONArray("groupDatas").getJSONObject(1);
        assertEquals("11-12服", second.getString("groupName"));
        assertEquals(2, second.getJSONArray("serverList").length());
        // recommendData carries its server as a JSON string in originString, which is parsed again
        // to read serverId.
        assertEquals(1012, new JSONObject(list.getJSONObject("recommendData").getString("originString")).getInt("serverId"));

        // An unknown zone answers under error rather than data, with code 3 and the server's
        // message.
        send("ServerList", "getServerList", "{\"zoneId\":9}", 1);
        JSONObject error = waitForResponse("getServerList").getJSONObject("error");
        assertEquals(3, error.getInt("code"));
        assertEquals("unknown zone 9", error.getString("msg"));
    }

    @Test
    public void serverDownAnswersNetworkErrors() throws Exception {
        // With the server stopped, every call fails at the network level and answers code -1, both
        // synchronously and asynchronously.
        server.stop();
        JSONObject sync = new JSONObject(send("Sensitive", "isSensitiveWorldSync", "{\"msg\":\"hi\"}", 0)).getJSONObject("sensitiveResult");
        assertEquals(-1, sync.getInt("code"));
        send("ServerList", "getGameZone", "{}", 1);
        JSONObject zone = waitForResponse("getGameZone").getJSONObject("data");
        assertEquals(-1, zone.getInt("code"));
        // A failed zone lookup carries no kwaiGatewayZoneInfo.
        assertFalse(zone.has("kwaiGatewayZoneInfo"));
        send("ServerList", "getServerList", "{\"zoneId\":1}", 1);
        assertEquals(-1, waitForResponse("getServerList").getJSONObject("error").getInt("code"));
    }
}
