/*
 * Exercises the Permission, Notice and QuickJump routers against a local GameServer that each test
 * starts and the SDK is pointed at; MainActivity is set up after that and the message list is
 * cleared. Answers arrive as onAllinResponse messages, some from worker threads. response
 * therefore polls: it idles the main looper, takes the newest matching reply and removes it, so a
 * later call for the same function finds a fresh one, then sleeps 20 ms and retries, up to 500
 * times. Activities the SDK starts are read from MainActivity's shadow queue, and dialogs through
 * ShadowDialog.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.AllInImeiPermissionRequestActivity;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.game.MainActivity;
import com.kwai.game.UnityHostExample;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** The Permission, Notice and QuickJump bridges, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class PermissionNoticeBridgesTest {
    /**
     * Started before every test and stopped in tearDown. Its notices and quickJumps maps hold what
     * the SDK fetches.
     */
    private GameServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // A fresh privacy manager: no agree listener left by an earlier test.
        LauncherInitTest.freshPrivacyManager();
        server = GameServer.start();
        // pointSdkAt runs before MainActivity is built, so the activity is set up with the
        // server's base URL already in place.
        GameServer.pointSdkAt(server.baseUrl());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        // Each test's server is stopped here, so no server outlives its test.
        server.stop();
    }

    private static String send(String router, String function, String data, int returnType) {
        return AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"s-" + function + "\"},\"request\":{\"router\":\""
                + router + "\",\"function\":\"" + function + "\",\"data\":" + data + "},\"returnType\":" + returnType + "}");
    }

    /** The "response" of the latest reply to function, waiting for worker threads. */
    private static JSONObject response(String function) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            String[] all = UnityPlayer.messages.toArray(new String[0]);
            for (int j = all.length - 1; j >= 0; j--) {
                // Matches the quoted function name anywhere in the message, newest first.
                if (all[j].startsWith("AllinSDK onAllinResponse ") && all[j].contains("\"" + function + "\"")) {
                    // Removing the consumed reply is what lets one test call response twice for
                    // the same function and get the second answer, as the notice and quick-jump
                    // tests do.
                    UnityPlayer.messages.remove(all[j]);
                    return new JSONObject(all[j].substring("AllinSDK onAllinResponse ".length())).getJSONObject("response");
                }
            }
            // 500 tries at 20 ms each bound the wait at about 10 seconds plus looper time.
            Thread.sleep(20);
        }
        throw new AssertionError("no response to " + function);
    }

    @Test
    public void overseaPrivacyAgreeReachesThePolicyProxy() {
        // The policy proxy listener is registered first, so the later agree produces the
        // onPolicyAgreeCallback event checked at the end.
        send("Permission", "setPolicyProxyListener", "{}", 2);
        // With enablePrivacy false the manager reports the feature disabled. The state then reads
        // "false" until setOverseaPrivacyState with agree true returns "true".
        send("Permission", "enableOverseaPrivacy", "{\"enablePrivacy\":false}", 2);
        ShadowLooper.idleMainLooper();
        assertEquals(false, PermissionRemindManager.getInstance().getEnableOverseaPrivacy());
        assertEquals("false", send("Permission", "getOverseaPrivacyState", "{}", 0));
        assertEquals("true", send("Permission", "setOverseaPrivacyState", "{\"agree\":true}", 0));
        assertEquals("true", send("Permission", "getOverseaPrivacyState", "{}", 0));
        assertTrue(UnityPlayer.messages.toString(), UnityPlayer.messages.toString().contains("\"function\":\"onPolicyAgreeCallback\""));
    }

    @Test
    public void privacyProtocolOpensItsPage() {
        // Empties the queue of started activities, so the next entry is the one this test causes.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start opened
        }
        send("Permission", "showPrivacyProtocol", "{\"protocol\":2}", 2);
        // Protocol 2 opens the privacy page under the protocol host, and 9 starts nothing; the
        // final null assertion proves only one activity was started.
        send("Permission", "showPrivacyProtocol", "{\"protocol\":9}", 2);   // unknown: nothing
        ShadowLooper.idleMainLooper();
        assertEquals(KwaiGameConstant.getProtocolHost() + "/privacy", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void customPermissionsShowTheGamesTipsThenAnswerWithAndroidsAnswer() throws Exception {
        AllInImeiPermissionRequestActivity.isStartActivity = false; // none open in this new process
        send("Permission", "requestCustomPermissions",
                "{\"requestCode\":7,\"permissions\":[\"android.permission.CAMERA\"],\"permissionStrs\":[\"拍照\"]}", 1);
        // Idling runs the posted work that starts the permission request activity.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Other activities may be queued first, so they are skipped until the permission request
        // activity appears.
        while (started != null && !started.getComponent().getClassName().equals(AllInImeiPermissionRequestActivity.class.getName())) {
            started = shadowOf(main).getNextStartedActivity();
        }
        // Setting up the request activity with the started intent runs its flow, which shows the
        // tip dialog.
        Activity asking = Robolectric.buildActivity(AllInImeiPermissionRequestActivity.class, started).setup().get();
        // The tip dialog comes first; Android's dialog only after its button.
        View tip = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The tip text is the app name followed by the game's own string for the permission.
        assertNotNull(UnityHostExample.find(tip, GlobalData.getAppName() + "拍照"));
        assertEquals(null, shadowOf(asking).getLastRequestedPermission());
        // Clicking the confirm button is what makes the activity issue Android's request, with the
        // game's requestCode 7.
        UnityHostExample.find(tip, "确定").performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        // Answers as Android would, with the permission granted.
        asking.onRequestPermissionsResult(7, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        // The callback is the newest message. grantResults arrives as a string holding a JSON
        // array of "0", which is the value of PackageManager.PERMISSION_GRANTED.
        String callback = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertTrue(callback, callback.contains("\"function\":\"onRequestCustomPermissionsCallback\""));
        assertTrue(callback, callback.contains("\"requestCode\":7") && callback.contains("\"grantResults\":\"[\\\"0\\\"]\""));
    }

    @Test
    public void gameNoticeComesFromTheServerByType() throws Exception {
        JsonObject notice = new JsonObject();
        notice.addProperty("id", 7);
        notice.addProperty("title", "Maintenance");
        notice.addProperty("text", "Servers restart at 4:00");
        JsonArray list = new JsonArray();
        list.add(notice);
        // Notices are keyed by noticeType, and only type 1 has a list here.
        server.notices.put(1, list);
        send("Notice", "getGameNotice", "{\"noticeType\":1}", 1);
        JSONObject game = response("getGameNotice");
        // content is a JSON array serialised as a string, so it is parsed a second time to read
        // the first title.
        assertEquals("Maintenance", new org.json.JSONArray(game.getJSONObject("data").getString("content")).getJSONObject(0).getString("title"));
        // noticeType 0 is the login notice: none on the server
        send("Notice", "getGameNotice", "{\"noticeType\":0}", 1);
        // Type 0 has no entry on the server, so content is the empty array "[]".
        assertEquals("[]", response("getGameNotice").getJSONObject("data").getString("content"));
    }

    @Test
    public void quickJumpShowsThePictureAndOpensTheLinkWithinTheDailyLimit() throws Exception {
        JsonObject detail = new JsonObject();
        detail.addProperty("image_link", server.baseUrl() + "/game/jump/image?w=200&h=100");
        detail.addProperty("jump_link", "https://shop.example/welcome");
        // A daily limit of 1 allows one jump; the last block checks that a second one is refused.
        detail.addProperty("jump_times_per_day", 1);
        JsonObject item = new JsonObject();
        item.addProperty("conf_key", "shop");
        item.add("jump_detail", detail);
        server.quickJumps.put("shop", item);

        // The check is true only for a configured key. "bag" has no entry, so its check is false.
        send("QuickJump", "checkQuickJumpEnable", "{\"key\":\"shop\"}", 1);
        assertEquals(true, response("checkQuickJumpEnable").getJSONObject("data").getBoolean("enable"));
        send("QuickJump", "checkQuickJumpEnable", "{\"key\":\"bag\"}", 1);
        assertEquals(false, response("checkQuickJumpEnable").getJSONObject("data").getBoolean("enable"));

        send("QuickJump", "quickJump", "{\"key\":\"shop\"}", 1);
        Dialog dialog = null;
        // The dialog appears only after work off the main thread. The loop idles, re-reads the
        // latest dialog and sleeps, up to 500 times, until one is showing.
        for (int i = 0; i < 500 && (dialog == null || !dialog.isShowing()); i++) {
            ShadowLooper.idleMainLooper();
            dialog = ShadowDialog.getLatestDialog();
            Thread.sleep(20);
        }
        assertTrue("no quick jump dialog", dialog != null && dialog.isShowing());
        // Clicking the image opens the jump link and completes quickJump with code 0.
        dialog.findViewById(ResourceManager.findIdByName(main, "iv_image")).performClick();
        JSONObject data = response("quickJump").getJSONObject("data");
        assertEquals(0, data.getInt("code"));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("https://shop.example/welcome", opened.getDataString());

        // shown once today: the limit of 1 is reached
        send("QuickJump", "checkQuickJumpEnable", "{\"key\":\"shop\"}", 1);
        // After one jump the limit of 1 is used up: the check turns false and quickJump answers
        // with code -1.
        assertEquals(false, response("checkQuickJumpEnable").getJSONObject("data").getBoolean("enable"));
        send("QuickJump", "quickJump", "{\"key\":\"shop\"}", 1);
        assertEquals(-1, response("quickJump").getJSONObject("data").getInt("code"));
    }
}
