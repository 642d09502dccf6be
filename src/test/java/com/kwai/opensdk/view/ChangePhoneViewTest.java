/*
 * Drives the change-phone page end to end against a GameServer started for each test. setUp points
 * the SDK at that server and waits for the global config to yield a passport SID. loginWithPhone
 * then logs an account in and binds its phone through ChannelBindModel's three requests, each
 * awaited before the next. open routes to the page and returns the topmost frame, and newNumber
 * moves it to the new-number step and has a code sent. The router callback fills answers, which
 * the tests expect filled after a successful change and empty after a refused one.
 */
package com.kwai.opensdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.login.GameToken;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.DataUtil;
import com.kwai.game.MainActivity;
import com.kwai.opensdk.allin.channelphonebind.bean.BindRequestResult;
import com.kwai.opensdk.allin.channelphonebind.bean.BlackTagSMSCodeLogin;
import com.kwai.opensdk.allin.channelphonebind.bean.BlackTagSMSCodeResult;
import com.kwai.opensdk.allin.channelphonebind.model.ChannelBindModel;
import com.kwai.standin.AccountRoutes;
import com.kwai.standin.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The change-phone screen: new number, SMS code from the server, the binding moves. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneViewTest {
    private GameServer server;
    private Activity main;
    /**
     * Collects each string the change-phone route hands back; the first test parses index 0 as
     * JSON and the second expects nothing here.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        GameServer.pointSdkAt(server.baseUrl());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DataUtil.saveGlobalConfig("");
        ConfigTask.requestGlobalConfig();
        // loginWithPhone builds the "_st" key from this SID, so setup cannot finish before the
        // fetched config provides a non-empty one.
        waitFor(() -> !ConfigTask.getPassportSID().isEmpty());
    }

    @After
    public void tearDown() {
        // The pages shown over this activity go with it; the account logged in here logs off.
        main.finish();
        KwaiUserDispatcher.getInstance().cleanUserInfoWhenLogoff();
        server.stop();
    }

    /**
     * A condition that may throw, so the lambdas given to waitFor can parse JSON or read toasts
     * directly.
     */
    private interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Polls up to 500 times, idling the main looper before each check so posted callbacks run,
     * with 10 ms sleeps between; after roughly five seconds of misses it throws.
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

    /** The account logs in and binds phone through the SDK's own phone-bind requests. */
    private static void loginWithPhone(String gameId, String phone) throws Exception {
        KwaiUserDispatcher.getInstance().handleGameToken(new GameToken(gameId, "token-" + gameId, "sign", false, false, false, false));
        // Responses and failures land here in arrival order; waiting for sizes 1, 2 and 3 keeps
        // the three requests strictly sequential.
        final List<Object> done = new ArrayList<>();
        ChannelBindModel.getInstance().requestBlackTagSMSCode(phone, new Subscriber<BlackTagSMSCodeResult>(done));
        waitFor(() -> done.size() == 1);
        // The code passed is the one the server recorded for +86 and this number.
        ChannelBindModel.getInstance().requestSMSCodeLogin(phone, AccountRoutes.sentCode("+86", phone), new Subscriber<BlackTagSMSCodeLogin>(done));
        waitFor(() -> done.size() == 2);
        // The login response keys its service token by the passport SID plus "_st"; requestBind
        // needs that token.
        String st = new JSONObject(((BlackTagSMSCodeLogin) done.get(1)).getJson()).getString(ConfigTask.getPassportSID() + "_st");
        ChannelBindModel.getInstance().requestBind(st, new Subscriber<BindRequestResult>(done));
        waitFor(() -> done.size() == 3);
        // If any step had failed, done would hold an exception and this cast would throw rather
        // than assert.
        assertTrue(((BindRequestResult) done.get(2)).isSuccess());
    }

    /**
     * Adds both results and exceptions to the shared list, so a failed request still advances the
     * count that waitFor watches.
     */
    private static class Subscriber<T> implements KwaiHttp.KwaiHttpSubscriber<T> {
        final List<Object> done;

        Subscriber(List<Object> done) {
            this.done = done;
        }

        public void onResponse(T t) {
            done.add(t);
        }

        public void onFailure(Exception e) {
            done.add(e);
        }
    }

    private <T extends View> T view(FrameView frame, String id) {
        // Resolves the view id from its resource name at run time; an unknown name gives id 0, and
        // findViewById then returns null.
        return frame.getView().findViewById(main.getResources().getIdentifier(id, "id", main.getPackageName()));
    }

    private FrameView open(String phone) {
        // The page is opened with the masked number, and its result arrives through answers::add;
        // idling lets the route push its frame.
        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_CHANGE_PHONE).with("phone", phone).request(answers::add);
        ShadowLooper.idleMainLooper();
        List<FrameView> frames = FrameViewContainer.getCurrent().getFrames();
        // The newest frame is last in the container's list; the instanceof check catches any other
        // page left on top.
        FrameView page = frames.get(frames.size() - 1);
        assertTrue(page instanceof ChangePhoneView);
        return page;
    }

    /** Change, the new number, its code sent; returns the code the server sent. */
    private String newNumber(FrameView page, String phone) throws Exception {
        // Change switches the page to the new-number step, which the new title and the now visible
        // back button confirm.
        view(page, "view_change_phone_change_btn").performClick();
        assertEquals("绑定新手机号", ((TextView) view(page, "view_change_phone_title_tv")).getText().toString());
        assertEquals(View.VISIBLE, view(page, "view_change_phone_back_btn").getVisibility());
        ((EditText) view(page, "view_change_phone_num_edt")).setText(phone);
        view(page, "view_change_phone_send_code_btn").performClick();
        // The page shows this toast once the send-code request succeeds; only then is the server's
        // code ready to read.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        return AccountRoutes.sentCode("+86", phone);
    }

    @Test
    public void theCodeSentToTheNewNumberMovesTheBinding() throws Exception {
        loginWithPhone("g-300", "13800000003");
        FrameView page = open("138****0003");
        assertEquals("当前绑定手机号：138****0003", ((TextView) view(page, "view_change_phone_current_tv")).getText().toString());
        assertEquals(View.GONE, view(page, "view_change_phone_back_btn").getVisibility());

        String code = newNumber(page, "13900000004");
        ((EditText) view(page, "view_change_phone_code_edt")).setText(code.equals("000000") ? "111111" : "000000");
        view(page, "view_change_phone_confirm_btn").performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) view(page, "view_change_phone_code_edt")).setText(code);
        view(page, "view_change_phone_confirm_btn").performClick();
        // The route answers only after a successful change: code "1", the full new number, a uid,
        // the server's binding moved, and the page finishing.
        waitFor(() -> !answers.isEmpty());
        JSONObject answer = new JSONObject(answers.get(0));
        assertEquals("1", answer.getString("code"));
        assertEquals("13900000004", answer.getString("phone"));
        assertFalse(answer.getString("uid").isEmpty());
        assertEquals("+8613900000004", AccountRoutes.BINDINGS.get("g-300").get("passport").get("account").getAsString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aNumberOfAnotherAccountIsRefusedWithTheServersMessage() throws Exception {
        loginWithPhone("g-400", "13800000005");
        // The second login leaves g-500 as the current account, so the new number offered is the
        // one already bound to g-400.
        loginWithPhone("g-500", "13800000006");
        FrameView page = open("138****0006");
        String code = newNumber(page, "13800000005");
        ((EditText) view(page, "view_change_phone_code_edt")).setText(code);
        view(page, "view_change_phone_confirm_btn").performClick();
        // A refusal appears as a dialog with the server's message rather than as a toast, so the
        // test reads tv_dialog_message.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("该账号已绑定其他游戏账号", ((TextView) dialog.findViewById(main.getResources().getIdentifier("tv_dialog_message", "id", main.getPackageName()))).getText().toString());
        // The refused change leaves g-500's binding as it was and never calls the route back.
        assertEquals("+8613800000006", AccountRoutes.BINDINGS.get("g-500").get("passport").get("account").getAsString());
        assertTrue(answers.isEmpty());

        // Back returns to the number bound now.
        view(page, "view_change_phone_back_btn").performClick();
        assertNotNull(view(page, "view_change_phone_current_tv"));
    }
}
