/*
 * Tests binding a phone to the logged-in game account from the SDK, using a local GameServer whose
 * AccountRoutes tables hold the sent codes, the gift lists and each account's bindings. setUp
 * starts the server, starts the game and logs in with a fresh number; the returned gameId keys
 * that account's bindings. sendCode opens the bind page, enters a number, ticks the agreement box
 * and taps next. It then waits for the code page pushed onto the FrameViewContainer stack. The
 * code page submits as soon as its input is set; the outcome reaches the game through the login
 * listener's onBindResult, which the tests read from heard.
 */
package com.kwai.opensdk.allin.channelphonebind.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.user.account.BindResult;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.view.AccountManagerViewTest;
import com.kwai.opensdk.allin.channelphonebind.smscode.PhoneSmsInputView;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.standin.AccountRoutes;
import com.kwai.standin.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Channel phone bind from the SDK: code by SMS, code check, bind on the server, result to the game. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPhoneBindTest {
    private GameServer server;
    private Activity main;
    private final List<String> heard = new ArrayList<>();
    private FrameView bindPage;
    private String gameId;

    /** Each login uses a new number: a new account. */
    private static long numbers = 13800000101L;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        GameServer.pointSdkAt(server.baseUrl());
        main = AccountManagerViewTest.startGame();
        // The id returned by the login is the key the server uses in AccountRoutes.BINDINGS for
        // this account.
        gameId = login();
    }

    /** The player logs in with a new phone on the login screen; the game hears bind results too. */
    private String login() throws Exception {
        // Only onBindResult records anything, as "code channel message", so heard holds bind
        // outcomes in arrival order.
        return AccountManagerViewTest.phoneLogin(main, new AllInUserListener() {
            public void onSuccess(AccountModel accountModel) { }
            public void onError(int code, String msg) { }
            public void onLogout() { }
            public void onLogoffAccount() { }
            public void onSwitchAccount(AccountModel accountModel) { }
            public void onBindResult(int code, BindResult r) {
                heard.add(code + " " + r.getChannel() + " " + r.getMessage());
            }
            public void onUnBindResult(int code, BindResult r) { }
            public void onCertificationCompletion(int code, String msg) { }
            public void onQueryResult(String result) { }
        }, String.valueOf(numbers++));
    }

    @After
    public void tearDown() {
        // Logoff, activity finish and the dispatcher's user cleanup run before the server stops,
        // so the next test starts with no logged-in user.
        KwaiAPIFactory.onLogoff();
        // The pages shown over this activity go with it; the account logged in here logs off.
        main.finish();
        KwaiUserDispatcher.getInstance().cleanUserInfoWhenLogoff();
        server.stop();
    }

    private interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Idles the main looper before each check, so UI work posted from background threads has run;
     * gives up with an AssertionError after 500 rounds, about five seconds.
     */
    private static void waitFor(Check check) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (check.ok()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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

    /**
     * The top of the page stack, or null when no page is shown; the tests use null to prove every
     * bind page has closed.
     */
    private static FrameView top() {
        List<FrameView> frames = FrameViewContainer.getCurrent().getFrames();
        return frames.isEmpty() ? null : frames.get(frames.size() - 1);
    }

    /**
     * Resolves the id by resource name in the app's package; a missing name gives id 0 and so a
     * null view.
     */
    private <T extends View> T view(FrameView frame, String id) {
        return frame.getView().findViewById(main.getResources().getIdentifier(id, "id", main.getPackageName()));
    }

    /** Opens the bind page, enters the number, agrees and taps next; returns the code page. */
    private PhoneSmsInputView sendCode(String phone) throws Exception {
        // The call pushes the bind page through the main looper, so it is idled before the stack
        // is read.
        AllInSDKClient.bindChannelPhone();
        ShadowLooper.idleMainLooper();
        bindPage = top();
        assertTrue(bindPage instanceof KwaiChannelBindView);
        ((EditText) view(bindPage, "phone_num_input_edt")).setText(phone);
        // The agreement box is ticked before next is tapped, as the doc comment's order requires.
        view(bindPage, "iv_check").performClick();
        view(bindPage, "phone_num_next_btn").performClick();
        // The code page appears only after the SMS request has been answered, so the test waits
        // for it.
        waitFor(() -> top() instanceof PhoneSmsInputView);
        return (PhoneSmsInputView) top();
    }

    @Test
    public void codeFromTheServerBindsThePhoneAndTheGameHearsIt() throws Exception {
        // Two gifts worth 0.15 each are stored under the key this app's page reads, before the
        // page opens; the page must then show their sum, 0.3.
        JsonArray gifts = new JsonArray();
        for (String name : new String[]{"金币", "钻石"}) {
            JsonObject gift = new JsonObject();
            gift.addProperty("name", name);
            gift.addProperty("icon", server.baseUrl() + "/game/jump/image?w=40&h=40");
            gift.addProperty("worth", 0.15);
            gifts.add(gift);
        }
        AccountRoutes.GIFTS.put("ks_allin_demo_app:2", gifts);

        PhoneSmsInputView codePage = sendCode("13800000001");
        // Gift views are added asynchronously; two children mean both gifts arrived.
        waitFor(() -> ((LinearLayout) view(bindPage, "ll_gift_view_container")).getChildCount() == 2);
        assertEquals("价值￥0.3", ((TextView) view(bindPage, "tv_value")).getText().toString());

        // sentCode returns the code the server recorded for this country code and number, so the
        // test can type it.
        String code = AccountRoutes.sentCode("+86", "13800000001");
        assertNotNull(code);
        // A wrong code: the page stays, cleared, with the error.
        ((EditText) view(codePage, "number_input_edt")).setText(code.equals("000000") ? "111111" : "000000");
        // Setting the text alone submits the code. The wrong value differs from the real one in
        // every case: 111111 when the real code is 000000, otherwise 000000.
        waitFor(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((EditText) view(codePage, "number_input_edt")).getText().toString());
        assertTrue(top() == codePage);

        ((EditText) view(codePage, "number_input_edt")).setText(code);
        // With the right code the bind result reaches the listener only after the server answers.
        waitFor(() -> !heard.isEmpty());
        assertEquals("[0 PHONE bind success]", heard.toString());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // The server stores the binding under the platform key "passport", with the number
        // prefixed by +86.
        assertEquals("+8613800000001", AccountRoutes.BINDINGS.get(gameId).get("passport").get("account").getAsString());
        // A successful bind closes the code page and the bind page.
        assertNull(top());
    }

    @Test
    public void serverRefusalAndClosingReachTheGame() throws Exception {
        // The number is another game account's phone on the server: it refuses, the player and
        // the game see why.
        JsonObject other = new JsonObject();
        other.addProperty("platform", "passport");
        other.addProperty("account", "+8613800000002");
        other.addProperty("nickname", "138****0002");
        // Binding the number to another account first makes the server refuse it for this account.
        AccountRoutes.BINDINGS.computeIfAbsent("another-account", k -> new java.util.concurrent.ConcurrentHashMap<>()).put("passport", other);
        PhoneSmsInputView         codePage = sendCode("13800000002");
        ((EditText) view(codePage, "number_input_edt")).setText(AccountRoutes.sentCode("+86", "13800000002"));
        waitFor(() -> heard.size() == 1);
        // The refusal is shown on the game's window and reaches the game as code 1015 with the
        // same message.
        assertNotNull(find(main.getWindow().getDecorView(), "该账号已绑定其他游戏账号"));
        assertEquals("1015 PHONE 该账号已绑定其他游戏账号", heard.get(0));
        // Tapping the acknowledge button must take the message away; this account gains no
        // passport binding.
        find(main.getWindow().getDecorView(), "我知道了").performClick();
        assertNull(find(main.getWindow().getDecorView(), "该账号已绑定其他游戏账号"));
        assertFalse(AccountRoutes.BINDINGS.get(gameId).containsKey("passport"));

        // A second bind attempt closed by the user must report 1014; it is entry 1 because entry 0
        // holds the earlier refusal.
        AllInSDKClient.bindChannelPhone();
        ShadowLooper.idleMainLooper();
        view(top(), "close_btn").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1014 PHONE bind cancel by user", heard.get(1));
        assertNull(top());
    }
}
