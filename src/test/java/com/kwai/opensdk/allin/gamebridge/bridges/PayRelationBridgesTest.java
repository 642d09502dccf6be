/*
 * Drives the Pay and Relation routers through AllinBridge.sendRequest with hand-built JSON
 * envelopes and checks what reaches the game: either the string sendRequest returns, or messages
 * collected in UnityPlayer.messages. Each test starts from a freshly set-up MainActivity with mock
 * mode off and an empty message list, so any reply found in the list came from that test. The
 * message helper idles the main looper before searching, because replies and events are posted
 * there. event narrows such a message to the data of a callback the SDK pushes to the game.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kwai.common.plugins.PluginsManager;
import com.kwai.game.MainActivity;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The Pay and Relation bridges, as the game calls them (Kwai share: ShareManagerTest). */
@RunWith(RobolectricTestRunner.class)
public class PayRelationBridgesTest {

    @Before
    public void setUp() {
        // Not mock mode: no mock plugin answers lookups an earlier test may have left.
        AllInSDKClient.isMock = false;
        // Both resets come before the activity is built, so the start that setup triggers already
        // sees them.
        PluginsManager.getInstance().setDefaultPluginCreator(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Cleared after setup, so messages produced by the start cannot match the lookups below.
        UnityPlayer.messages.clear();
    }

    /**
     * The envelope is built by concatenation: data is inserted raw and must already be valid JSON,
     * and sessionId becomes "s-" plus the function name, which queryProductDetailsNeedsLogin
     * checks in the reply header. In these tests returnType 0 is read from the return value, 1
     * comes back as an onAllinResponse message, and 2 answers through callback events.
     */
    private static String send(String router, String function, String data, int returnType) {
        return AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"s-" + function + "\"},\"request\":{\"router\":\""
                + router + "\",\"function\":\"" + function + "\",\"data\":" + data + "},\"returnType\":" + returnType + "}");
    }

    /** The latest message of that kind (onAllinRequest, onAllinResponse) about that function. */
    private static JSONObject message(String kind, String function) throws Exception {
        ShadowLooper.idleMainLooper();
        String[] all = UnityPlayer.messages.toArray(new String[0]);
        // Walks from newest to oldest so the latest match wins. The match is a plain substring
        // test on "function":"name", so it also hits a message that mentions that function
        // anywhere in its body.
        for (int j = all.length - 1; j >= 0; j--) {
            if (all[j].startsWith("AllinSDK " + kind + " ") && all[j].contains("\"function\":\"" + function + "\"")) {
                // Only the text after the "AllinSDK kind " prefix is JSON.
                return new JSONObject(all[j].substring(("AllinSDK " + kind + " ").length()));
            }
        }
        // The whole message list goes into the failure text to show what did arrive.
        throw new AssertionError("no " + kind + " " + function + " in " + UnityPlayer.messages);
    }

    private static JSONObject event(String function) throws Exception {
        return message("onAllinRequest", function).getJSONObject("request").getJSONObject("data");
    }

    /**
     * A complete pay model. Tests derive invalid variants from it by string replacement, so the
     * exact text "coinName":"CNY" must stay as written.
     */
    private static final String PAY_MODEL = "{\"productNum\":1,\"price\":600,\"productId\":\"gem60\",\"productName\":\"60 gems\","
            + "\"productDesc\":\"d\",\"roleId\":\"r1\",\"roleLevel\":\"3\",\"roleName\":\"hero\",\"serverId\":\"s1\",\"serverName\":\"S1\","
            + "\"merchantName\":\"m\",\"vip\":\"0\",\"payNotifyUrl\":\"http://127.0.0.1/n\",\"appID\":\"a\",\"sign\":\"x\",\"channel\":\"ks\","
            + "\"userIp\":\"127.0.0.1\",\"orderId\":\"o1\",\"extension\":\"e\",\"coinName\":\"CNY\"}";

    @Test
    public void payWithBadModelFailsWith3004() throws Exception {
        // The pay plugin's own path is in GatewayPayTest.
        send("Pay", "pay", "{\"payModel\":" + PAY_MODEL.replace("\"coinName\":\"CNY\"", "\"x\":1") + "}", 2);
        // The failure arrives as an onPayCallback event rather than in the return value. event
        // idles the looper before reading it.
        assertEquals("3004", event("onPayCallback").getString("code"));
    }

    @Test
    public void queryProductDetailsNeedsLogin() throws Exception {
        // No user is logged in by setUp. The reply must echo the session id and carry error code
        // 2004 with null data.
        send("Pay", "queryProductDetails", "{\"queryConfig\":{\"productIds\":[\"gem60\"],\"isSubscribe\":false}}", 1);
        JSONObject reply = message("onAllinResponse", "queryProductDetails");
        assertEquals("s-queryProductDetails", reply.getJSONObject("header").getString("sessionId"));
        JSONObject response = reply.getJSONObject("response");
        assertEquals(2004, response.getJSONObject("error").getInt("code"));
        assertTrue(response.isNull("data"));
    }

    @Test
    public void renewalModelFromJsonAndNoProviderWithoutPlugin() {
        String model = "{\"price\":300,\"productId\":\"vip30\",\"productName\":\"VIP\",\"roleId\":\"r1\",\"roleName\":\"hero\",\"serverId\":\"s1\","
                + "\"serverName\":\"S1\",\"appID\":\"a\",\"sign\":\"x\",\"channel\":\"ks\",\"userIp\":\"127.0.0.1\",\"extension\":\"e\","
                + "\"firstPrice\":100,\"days\":30,\"gameId\":\"g\",\"provider\":2,\"notifyUrl\":\"http://127.0.0.1/n\"}";
        String renewal = send("Pay", "jsonToRenewal", "{\"model\":" + model + "}", 0);
        // Checks the returned text form of the parsed model by substring, so the field order in
        // that text matters: provider before productId, and days before price and firstPrice.
        assertTrue(renewal, renewal.contains("provider=2, productId=vip30") && renewal.contains("days=30, price=300, firstPrice=100"));
        // A required field missing: no model.
        assertEquals("", send("Pay", "jsonToRenewal", "{\"model\":{\"price\":300}}", 0));
        // With no pay plugin present, the provider list is the empty JSON array.
        assertEquals("[]", send("Pay", "getSupportProvider", "{}", 0));
    }

    @Test
    public void setScopeReachesTheConfig() throws Exception {
        send("Relation", "setScope", "{\"scopes\":[\"user_info\",\"relation\"]}", 2);
        // setScope is sent with returnType 2. Idling lets posted work finish before getConfig
        // reads the scopes back, in the order they were sent.
        ShadowLooper.idleMainLooper();
        JSONObject config = new JSONObject(send("Launcher", "getConfig", "{}", 0));
        assertEquals("[\"user_info\",\"relation\"]", config.getJSONArray("scopes").toString());
    }
}
