/*
 * Tests the account centre against GameServer after a real phone login. setUp starts the game
 * through startGame, logs in on the on-screen phone form through phoneLogin, and keeps the game id
 * the listener heard. Every later success, error, bind or unbind callback then lands in heard as
 * one line. Screens are driven by visible text through shown and click. waitFor repeatedly settles
 * the looper, launches started activities and follows web view redirects until a condition holds.
 * Bindings are checked both on the page's views and in AccountRoutes.BINDINGS, keyed by game id.
 * startGame, phoneLogin, click and waitFor are public and static so other tests can reuse the same
 * flow.
 */
package com.kwai.opensdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.UserType;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.user.account.BindResult;
import com.kwai.game.MainActivity;
import com.kwai.game.UnityHostExample;
import com.kwai.opensdk.AllInSDKClientImpl;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.channelphonebind.bean.BindRequestResult;
import com.kwai.opensdk.allin.channelphonebind.bean.BlackTagSMSCodeLogin;
import com.kwai.opensdk.allin.channelphonebind.model.ChannelBindModel;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.client.LauncherInitTest;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.standin.AccountRoutes;
import com.kwai.standin.GameServer;
import com.kwai.standin.LoginRoutes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The account centre after a phone login: the server's bindings, unbind, and the result codes the game hears. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerViewTest {
    /** Each test logs in with a new number: a new account. */
    private static long numbers = 13800000011L;
    /**
     * JUnit creates a new instance for each test, so each one takes the next number: 13800000011,
     * then 13800000012, and so on. The last four digits appear masked, e.g. 138****0011.
     */
    private final String PHONE = String.valueOf(numbers++);
    /**
     * The server is created with the instance; the initializer block further down points the SDK
     * at it.
     */
    private final GameServer server = GameServer.start();
    private Activity main;
    private final List<String> heard = new ArrayList<>();
    /**
     * The game's user id from the login, used as the key into AccountRoutes.BINDINGS.
     */
    private String gameId;

    /**
     * Only success, error, bind and unbind callbacks are recorded; the rest are ignored.
     */
    private final AllInUserListener listener = new AllInUserListener() {
        public void onSuccess(AccountModel account) {
            heard.add("success " + account.getSdkUserId());
        }

        public void onError(int code, String msg) {
            heard.add("error " + code + " " + msg);
        }

        public void onLogout() { }

        public void onLogoffAccount() { }

        public void onSwitchAccount(AccountModel account) { }

        public void onBindResult(int code, BindResult r) {
            heard.add("bind " + code + " " + r.getChannel() + " " + r.getMessage());
        }

        public void onUnBindResult(int code, BindResult r) {
            heard.add("unbind " + code + " " + r.getChannel() + " " + r.getMessage());
        }

        public void onCertificationCompletion(int code, String msg) { }

        public void onQueryResult(String result) { }
    };

    @Before
    public void setUp() throws Exception {
        main = startGame();
        gameId = phoneLogin(main, listener, PHONE);
        // Emptied so that the login's own success is never taken as the first result a test reads.
        heard.clear();
    }

    /** A new process: the app start, the game's init with privacy agreed; logged out. */
    public static Activity startGame() throws Exception {
        // Makes a fresh privacy manager, so the privacy terms are asked again during init.
        LauncherInitTest.freshPrivacyManager();
        // The player allowed the phone state before, so no permission screen comes over the game.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The singleton's private application field is set back to null before
        // onApplicationCreate, so it starts as in a new process.
        Field started = AllInSDKClientImpl.class.getDeclaredField("application");
        started.setAccessible(true);
        started.set(AllInSDKClientImpl.getInstance(), null);
        AllInSDKClient.onApplicationCreate(RuntimeEnvironment.getApplication());
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Launcher init with an empty config; the privacy prompt it brings up is accepted on the
        // next line.
        AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"i\"},\"request\":{\"router\":\"Launcher\",\"function\":\"init\","
                + "\"data\":{\"config\":\"{}\"}},\"returnType\":1}");
        click(main, "同意");
        // Logs out whatever account the start restored, so phoneLogin always begins from the login
        // screen.
        KwaiAPIFactory.onLogoff();
        return main;
    }

    /** The player logs in with the phone on the login screen; the game id the listener heard. */
    public static String phoneLogin(Activity main, AllInUserListener listener, String phone) throws Exception {
        final List<String> answers = new ArrayList<>();
        // The wrapper records the id before passing the success on, so the caller's listener still
        // hears it.
        KwaiUserDispatcher.getInstance().login(new com.kwai.common.mock.listenerwrapper.AllinUserListenerWrapper(listener) {
            @Override
            public void onSuccess(AccountModel account) {
                answers.add(account.getSdkUserId());
                super.onSuccess(account);
            }
        }, false);
        // The terms are accepted before the number is typed and a code is requested.
        click(main, "同意协议");
        field(main).setText(phone);
        click(main, "获取验证码");
        // The code screen shows once the server has sent the code (not on one an earlier test left).
        waitFor(main, () -> shown(main, "确认登录") != null);
        // The code the server issued for this phone number.
        field(main).setText(LoginRoutes.smsCode(phone));
        click(main, "确认登录");
        waitFor(main, () -> !answers.isEmpty());
        // The first success is the id of this login.
        return answers.get(0);
    }

    @After
    public void tearDown() {
        // One test sets this property; removing it keeps the phone row out of later account
        // centres.
        GlobalData.getProperties().remove("is_show_black_tag_login");
        KwaiAPIFactory.onLogoff();
        main.finish();
        server.stop();
    }

    /**
     * A condition that may throw, polled by waitFor.
     */
    public interface Check {
        boolean ok() throws Exception;
    }

    {
        // Runs after the field initializers above it, so server already exists, and before setUp,
        // so the login already talks to it.
        GameServer.pointSdkAt(server.baseUrl());
    }

    private static void settle(Activity main) throws Exception {
        // Five rounds, each of which runs the looper, starts the activities the code asked for and
        // follows web view redirects. The sleeps let network work on other threads progress.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            UnityHostExample.startStartedActivities(main);
            UnityHostExample.followWebViewRedirects(main.getWindow().getDecorView());
            Thread.sleep(10);
        }
    }

    private void waitFor(Check check) throws Exception {
        waitFor(main, check);
    }

    public static void waitFor(Activity main, Check check) throws Exception {
        // Up to 200 settles, at least 10 s of sleeping. The final assertion checks once more, so a
        // condition met on the last round still passes.
        for (int i = 0; i < 200 && !check.ok(); i++) {
            settle(main);
        }
        assertTrue("timed out", check.ok());
    }

    private static View shown(Activity main, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, so text in a dialog over the page wins over the same
        // text underneath it.
        View view = dialog != null && dialog.isShowing() ? UnityHostExample.find(dialog.getWindow().getDecorView(), text) : null;
        return view != null ? view : UnityHostExample.find(main.getWindow().getDecorView(), text);
    }

    private void click(String text) throws Exception {
        click(main, text);
    }

    public static void click(Activity main, String text) throws Exception {
        waitFor(main, () -> shown(main, text) != null);
        // Waits until the text is visible before clicking it, then settles so whatever the click
        // started has run.
        shown(main, text).performClick();
        settle(main);
    }

    private static EditText field(Activity main) {
        return firstField(main.getWindow().getDecorView());
    }

    private static EditText firstField(View view) {
        // A depth-first search for the first shown EditText; fields that are not visible are
        // skipped.
        if (view instanceof EditText && view.isShown()) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstField(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private <T extends View> T view(FrameView frame, String id) {
        // The id is resolved by its resource name in main's package when the test runs.
        return frame.getView().findViewById(main.getResources().getIdentifier(id, "id", main.getPackageName()));
    }

    /** The passport phone binding, through the SDK's own phone-bind requests. */
    private void bindPassport(String phone) throws Exception {
        // Responses and failures are collected in order, so each step waits for its own count and
        // reads its own slot.
        final List<Object> done = new ArrayList<>();
        KwaiHttp.KwaiHttpSubscriber<Object> subscriber = new KwaiHttp.KwaiHttpSubscriber<Object>() {
            public void onResponse(Object o) {
                done.add(o);
            }

            public void onFailure(Exception e) {
                done.add(e);
            }
        };
        // The raw cast lets the Object subscriber be passed where a typed subscriber is expected.
        ChannelBindModel.getInstance().requestBlackTagSMSCode(phone, (KwaiHttp.KwaiHttpSubscriber) subscriber);
        waitFor(() -> done.size() == 1);
        // Logs in with the code the server says it sent to +86 and this number.
        ChannelBindModel.getInstance().requestSMSCodeLogin(phone, AccountRoutes.sentCode("+86", phone), (KwaiHttp.KwaiHttpSubscriber) subscriber);
        waitFor(() -> done.size() == 2);
        // The passport ticket comes from the JSON key made of the passport SID plus "_st".
        String st = new JSONObject(((BlackTagSMSCodeLogin) done.get(1)).getJson()).getString(ConfigTask.getPassportSID() + "_st");
        ChannelBindModel.getInstance().requestBind(st, (KwaiHttp.KwaiHttpSubscriber) subscriber);
        waitFor(() -> done.size() == 3);
        assertTrue(((BindRequestResult) done.get(2)).isSuccess());
    }

    /**
     * The index of the next unread entry in heard; lastHeard moves past it, so each result is read
     * once and in order.
     */
    private int read;

    /** The next result the game heard, waiting for it. */
    private String lastHeard() throws Exception {
        waitFor(() -> heard.size() > read);
        return heard.get(read++);
    }

    @Test
    public void accountCentreShowsTheServersBindingsAndUnbinds() throws Exception {
        bindPassport(PHONE);
        KwaiUserDispatcher.getInstance().showAccountCenter(main);
        waitFor(() -> FrameViewContainer.getCurrent().getTopFrame() instanceof AccountManagerView);
        FrameView page = FrameViewContainer.getCurrent().getTopFrame();
        // The page fills in after the server answers, e.g. phone 13800000011 is shown as
        // 138****0011.
        waitFor(() -> ("138****" + PHONE.substring(7)).equals(((TextView) view(page, "layout_account_manager_phone_num")).getText().toString()));
        // The maker's account the phone login signed up with.
        assertEquals("138****" + PHONE.substring(7), ((TextView) view(page, "layout_account_manager_kwai_tv")).getText().toString());
        // With the phone already bound, this row's next arrow is hidden.
        assertEquals(View.GONE, view(page, "layout_account_manager_phone_next").getVisibility());

        view(page, "layout_account_manager_kwai").performClick();
        click("解除绑定");
        assertEquals("unbind 0 KS 解绑成功", lastHeard());
        assertEquals("未绑定", ((TextView) view(page, "layout_account_manager_kwai_tv")).getText().toString());
        // The unbind also removed the ks entry on the server side.
        assertFalse(AccountRoutes.BINDINGS.get(gameId).containsKey("ks"));

        // The phone is now the only binding: its row cannot be unbound, and closing reports a cancel.
        click("关闭");
        // Closing the page reports a bind with code 1014 on CHANNEL, and the page is gone from the
        // container.
        assertEquals("bind 1014 CHANNEL 用户取消", lastHeard());
        assertNull(FrameViewContainer.getCurrent().getTopFrame());
    }

    @Test
    public void singleOperationsAnswerTheirCodes() throws Exception {
        // The maker's account the phone login signed up with is the only binding: the server
        // keeps the last way to sign in, and says why.
        AllInSDKClientImpl.getInstance().showAccountManager("KS", "unbind");
        assertEquals("unbind 1022 KS 至少保留一种登录方式，无法解除绑定", lastHeard());
        assertTrue(AccountRoutes.BINDINGS.get(gameId).containsKey("ks"));

        // Already bound: the phone.
        bindPassport(PHONE);
        // The phone binding made just above is reported back as already bound, code 1018.
        KwaiUserDispatcher.getInstance().bind(UserType.Login.PHONE);
        assertEquals("bind 1018 PHONE 账号已经绑定", lastHeard());
        // A way the account centre cannot bind.
        KwaiUserDispatcher.getInstance().bind(UserType.Login.EMAIL);
        assertEquals("bind 1019 CHANNEL 渠道暂不支持", lastHeard());
        // WeChat without its app on the device.
        KwaiUserDispatcher.getInstance().bind(UserType.Login.WEIXIN);
        assertEquals("bind 10191 WEIXIN 应用未安装", lastHeard());

        // Unbinding PHONE gives 1019 on CHANNEL, and QQ gives 1024.
        AllInSDKClientImpl.getInstance().showAccountManager("PHONE", "unbind");
        assertEquals("unbind 1019 CHANNEL 渠道暂不支持", lastHeard());
        AllInSDKClientImpl.getInstance().showAccountManager("QQ", "unbind");
        assertEquals("unbind 1024 CHANNEL 解绑失败", lastHeard());
        // Now that the phone is bound as well, the KS unbind that failed above succeeds.
        AllInSDKClientImpl.getInstance().showAccountManager("KS", "unbind");
        assertEquals("unbind 0 KS 解绑成功", lastHeard());
        assertFalse(AccountRoutes.BINDINGS.get(gameId).containsKey("ks"));
    }

    @Test
    public void phoneRowBindsTheNumberItsCodeProves() throws Exception {
        // A second number 5000000 higher, e.g. 13800000011 becomes 13805000011, so its masked form
        // still starts with 138.
        String other = String.valueOf(Long.parseLong(PHONE) + 5000000);
        // The game's config offers the black-tag (passport) phone account: the phone row shows.
        GlobalData.getProperties().setProperty("is_show_black_tag_login", "true");
        KwaiUserDispatcher.getInstance().showAccountCenter(main);
        waitFor(() -> FrameViewContainer.getCurrent().getTopFrame() instanceof AccountManagerView);
        FrameView page = FrameViewContainer.getCurrent().getTopFrame();
        view(page, "layout_account_manager_phone").performClick();
        // No SIM here: the bind screen asks for the number and its SMS code.
        click("同意协议");
        field(main).setText(other);
        click("获取验证码");
        waitFor(() -> shown(main, "确认登录") != null);
        // A wrong code first must show the error text and leave the screen open, so the right code
        // can be entered next.
        field(main).setText("000000");
        click("确认登录");
        waitFor(() -> shown(main, "验证码错误，请重新输入") != null);
        field(main).setText(LoginRoutes.smsCode(other));
        click("确认登录");
        assertEquals("bind 0 PHONE 绑定成功", lastHeard());
        // The server stores the bound number with its +86 prefix under the passport binding's
        // account.
        assertEquals("+86" + other, AccountRoutes.BINDINGS.get(gameId).get("passport").get("account").getAsString());
        waitFor(() -> ("138****" + other.substring(7)).equals(((TextView) view(page, "layout_account_manager_phone_num")).getText().toString()));
    }

    @Test
    public void weChatRowBindsAndUnbindsThroughWeChat() throws Exception {
        // With WeChat installed, tapping the row binds through WeChat with no further screen to
        // click.
        UnityHostExample.install("com.tencent.mm", "8.0.40", 0);
        KwaiUserDispatcher.getInstance().showAccountCenter(main);
        waitFor(() -> FrameViewContainer.getCurrent().getTopFrame() instanceof AccountManagerView);
        FrameView page = FrameViewContainer.getCurrent().getTopFrame();
        view(page, "layout_account_manager_weixin").performClick();
        assertEquals("bind 0 WEIXIN 绑定成功", lastHeard());
        assertTrue(AccountRoutes.BINDINGS.get(gameId).containsKey("wechat"));
        // The row's label no longer reads 未绑定 once the bind succeeds.
        assertNotEquals("未绑定", ((TextView) view(page, "layout_account_manager_weixin_tv")).getText().toString());

        view(page, "layout_account_manager_weixin").performClick();
        click("解除绑定");
        assertEquals("unbind 0 WEIXIN 解绑成功", lastHeard());
        assertFalse(AccountRoutes.BINDINGS.get(gameId).containsKey("wechat"));
        // After the unbind the label shows 未绑定 again, and the server has no wechat entry.
        assertEquals("未绑定", ((TextView) view(page, "layout_account_manager_weixin_tv")).getText().toString());
    }
}
