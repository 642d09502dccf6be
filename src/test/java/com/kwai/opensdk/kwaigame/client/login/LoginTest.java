/*
 * Runs the game's login through KwaiUserDispatcher and the SDK's screens inside MainActivity, with
 * a local GameServer and its LoginRoutes and UserRoutes answering, and records each listener
 * callback as a string in answers. setUp resets the privacy manager and the client's stored
 * application, starts the client, points it at the server, builds the activity, sends Launcher
 * init, taps "同意" and logs off. settle advances the UI by idling the main looper, starting
 * activities the SDK started and following web view redirects; click, shown and answer build on it
 * with timeouts. phoneLogin is the shared path to a real account that most tests start from.
 */
package com.kwai.opensdk.kwaigame.client.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kwai.common.AllInServer;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.user.account.BindResult;
import com.kwai.game.MainActivity;
import com.kwai.game.UnityHostExample;
import com.kwai.opensdk.AllInSDKClientImpl;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.client.LauncherInitTest;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.opensdk.kwaigame.client.login.logoff.LogoffAccountAlertView;
import com.kwai.standin.GameServer;
import com.kwai.standin.LoginRoutes;
import com.kwai.standin.UserRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The game's login call through the ks account plugin, the login screen and the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The phone number typed in; LoginRoutes.smsCode gives the code the server sent to it.
     */
    private static final String PHONE = "13800138000";
    private GameServer server;
    private Activity main;
    /**
     * One string per callback: "success <id> <token>", "error <code> <msg>", "logout" or "switch
     * <id>". Tests split it on spaces to read the id and token.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        LauncherInitTest.freshPrivacyManager();
        // The player allowed the phone state before, so no permission screen comes over the game.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The stored application is cleared by reflection so the following onApplicationCreate
        // finds the client not yet started.
        Field started = AllInSDKClientImpl.class.getDeclaredField("application");
        started.setAccessible(true);
        started.set(AllInSDKClientImpl.getInstance(), null);
        AllInSDKClient.onApplicationCreate(RuntimeEnvironment.getApplication());
        server = GameServer.start();
        GameServer.pointSdkAt(server.baseUrl());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // config is itself a JSON string inside data, which is why "{}" is quoted.
        AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"i\"},\"request\":{\"router\":\"Launcher\",\"function\":\"init\","
                + "\"data\":{\"config\":\"{}\"}},\"returnType\":1}");
        click("同意");
        // Every test's first login then begins with no session.
        KwaiAPIFactory.onLogoff();
    }

    @After
    public void tearDown() {
        // The next test (of any class) starts logged out, and its activity gets its own page container.
        KwaiAPIFactory.onLogoff();
        main.finish();
        server.stop();
    }

    /**
     * Records the callbacks; logoff-account, bind, unbind, certification and query callbacks add
     * nothing to answers.
     */
    private final AllInUserListener listener = new AllInUserListener() {
        @Override
        public void onSuccess(AccountModel account) {
            answers.add("success " + account.getSdkUserId() + " " + account.getSdkToken());
        }

        @Override
        public void onError(int code, String msg) {
            answers.add("error " + code + " " + msg);
        }

        @Override
        public void onLogout() {
            answers.add("logout");
        }

        @Override
        public void onLogoffAccount() {
        }

        @Override
        public void onSwitchAccount(AccountModel account) {
            answers.add("switch " + account.getSdkUserId());
        }

        @Override
        public void onBindResult(int code, BindResult bindResult) {
        }

        @Override
        public void onUnBindResult(int code, BindResult bindResult) {
        }

        @Override
        public void onCertificationCompletion(int code, String msg) {
        }

        @Override
        public void onQueryResult(String result) {
        }
    };

    private void login() throws Exception {
        // Cleared so answer sees only callbacks from this login.
        answers.clear();
        KwaiUserDispatcher.getInstance().login(listener, false);
        settle();
    }

    /** Waits (up to 5 s) for the listener's answer. */
    private String answer() throws Exception {
        // Each settle sleeps 5 × 20 ms, so 100 rounds wait about 10 s.
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            settle();
        }
        // Exactly one callback is expected; a second one fails the test, with the list as the
        // message.
        assertEquals(answers.toString(), 1, answers.size());
        return answers.get(0);
    }

    private void settle() throws Exception {
        // Five rounds give chained work, such as an activity start, then a redirect, then a server
        // reply, several chances to go on.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            // Robolectric does not create started activities by itself, so the helper starts them
            // in the test.
            UnityHostExample.startStartedActivities(main);
            UnityHostExample.followWebViewRedirects(main.getWindow().getDecorView());
            Thread.sleep(20);
        }
    }

    /** Taps the visible view showing (or described by) the text in the latest dialog or the activity's window. */
    private void click(String text) throws Exception {
        shown(text).performClick();
        settle();
    }

    /** Waits (up to 10 s) for the visible view showing (or described by) the text. */
    private View shown(String text) throws Exception {
        View view = null;
        for (int i = 0; i < 100 && view == null; i++) {
            settle();
            // A showing dialog is searched first, since its buttons cover the activity; otherwise
            // the activity's window is searched.
            Dialog dialog = ShadowDialog.getLatestDialog();
            view = dialog != null && dialog.isShowing() ? UnityHostExample.find(dialog.getWindow().getDecorView(), text) : null;
            if (view == null) {
                view = UnityHostExample.find(main.getWindow().getDecorView(), text);
            }
        }
        // Fails, naming the text, after 100 settles without a match.
        assertNotNull("nothing shows " + text, view);
        return view;
    }

    private EditText field() {
        return firstField(main.getWindow().getDecorView());
    }

    /**
     * Depth-first search that skips EditTexts not shown, so it returns the field on the screen in
     * front rather than one on a hidden screen.
     */
    private static EditText firstField(View view) {
        if (view instanceof EditText && view.isShown()) {
            return (EditText) view;
        }
        // The instanceof check in the loop condition ends the loop at once for a plain View.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstField(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String phoneLogin() throws Exception {
        login();
        // The agreement is ticked first; otherwise the buttons only show a hint, as the tourist
        // test checks.
        click("同意协议");
        field().setText(PHONE);
        click("获取验证码");
        // The code screen shows once the server has sent the code.
        shown("确认登录");
        // The code the server sent for PHONE, so this time the login goes through.
        field().setText(LoginRoutes.smsCode(PHONE));
        click("确认登录");
        return answer();
    }

    @Test
    public void phoneLoginWithTheSentCodeGivesTheServersSession() throws Exception {
        login();
        click("同意协议");
        field().setText(PHONE);
        click("获取验证码");
        // A wrong code: the server's message, the code screen stays.
        shown("确认登录");
        field().setText("000000");
        click("确认登录");
        // Waits up to 100 settles for the server's error toast.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            settle();
        }
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // A wrong code triggers no callback.
        assertTrue(answers.isEmpty());
        field().setText(LoginRoutes.smsCode(PHONE));
        click("确认登录");
        String[] success = answer().split(" ");
        assertEquals("success", success[0]);
        LoginRoutes.Account account = LoginRoutes.account(success[1]);
        assertNotNull(account);
        assertFalse(account.anonymous);
        // The dispatcher now holds the returned id and token as the current session.
        assertEquals(success[1], KwaiUserDispatcher.getInstance().getGameId());
        assertEquals(success[2], KwaiUserDispatcher.getInstance().getGameToken());
        assertTrue(KwaiUserDispatcher.getInstance().isLoginSuccess());
        // Success leaves no frame in the page container.
        assertNull(FrameViewContainer.getCurrent().getTopFrame());
        // The next login goes through the kept refresh token, without the screen.
        login();
        String[] again = answer().split(" ");
        assertEquals(success[1], again[1]);
        // Same game id, but the refresh gives a new token.
        assertFalse(success[2].equals(again[2]));
    }

    @Test
    public void afterLogoffTheHistoryAccountLogsInWithItsRefreshToken() throws Exception {
        // Element 1 of "success <id> <token>" is the game id.
        String gameId = phoneLogin().split(" ")[1];
        answers.clear();
        KwaiUserDispatcher.getInstance().logoff(listener);
        assertEquals("logout", answer());
        assertEquals("", KwaiUserDispatcher.getInstance().getGameId());
        login();
        click("进入游戏");
        assertTrue(answer().startsWith("success " + gameId + " "));
        // The history holds one account, now with a login count of 2: the phone login and this
        // one.
        assertEquals(1, KwaiLoginPresenter.getInstance().getLoginAccountInfo().size());
        assertEquals(2, KwaiLoginPresenter.getInstance().getLoginAccountInfo().get(0).getLoginCount());
    }

    @Test
    public void touristLoginGivesAnAnonymousAccount() throws Exception {
        login();
        // Before the agreement is ticked, a tap only shows the hint above the box.
        click("游客登录");
        PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(hint.isShowing());
        assertEquals("请先阅读并同意用户协议和隐私政策", ((TextView) hint.getContentView()).getText().toString());
        assertTrue(answers.isEmpty());
        click("同意协议");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // a second tap, past the screen's 1.5 s throttle
        click("游客登录");
        String[] success = answer().split(" ");
        assertEquals("success", success[0]);
        // The id is one of the server's visitor ids.
        assertTrue(UserRoutes.VISITORS.contains(success[1]));
        assertTrue(KwaiAPIFactory.isTouristLogin());
        // The server limits tourists' play: its tip offers binding, and "I know" closes it.
        assertTrue(UnityHostExample.find(main.getWindow().getDecorView(), LoginRoutes.TOURIST_TIP) != null);
        assertNotNull(UnityHostExample.find(main.getWindow().getDecorView(), "绑定账号"));
        click("我知道了");
        assertNull(UnityHostExample.find(main.getWindow().getDecorView(), LoginRoutes.TOURIST_TIP));
    }

    @Test
    public void switchLoginOffersTheHistoryAccountAndNeedsALogin() throws Exception {
        String gameId = phoneLogin().split(" ")[1];
        answers.clear();
        // switchLogin offers the history account; contains(" " + gameId) accepts either a success
        // or a switch callback.
        KwaiUserDispatcher.getInstance().switchLogin();
        click("进入游戏");
        assertTrue(answer().contains(" " + gameId));
        answers.clear();
        KwaiUserDispatcher.getInstance().logoff(listener);
        assertEquals("logout", answer());
        answers.clear();
        KwaiUserDispatcher.getInstance().switchLogin();
        // With no session, switchLogin answers 2011 and realNameRegister answers 2004, and neither
        // shows a screen.
        assertEquals("error 2011 need login first", answer());
        List<String> realName = new ArrayList<>();
        KwaiUserDispatcher.getInstance().realNameRegister((code, msg) -> realName.add(code + " " + msg));
        settle();
        assertEquals("[2004 not login]", realName.toString());
    }

    @Test
    public void closingTheScreenAnswers1002() throws Exception {
        login();
        click("关闭");
        assertEquals("error 1002 login cancel by user", answer());
        assertNull(FrameViewContainer.getCurrent().getTopFrame());
    }

    @Test
    public void accountMarkedForDeletionShowsCoolingOffAndQuitLogoffCancelsIt() throws Exception {
        String gameId = phoneLogin().split(" ")[1];
        KwaiUserDispatcher.getInstance().logoff(listener);
        settle();
        // Marks the account for deletion on the server before the next login.
        LoginRoutes.requestDeletion(gameId);
        // Cancel: the login fails with 2014 and the deletion stays.
        login();
        click("进入游戏");
        // The cooling-off screen is now the top frame.
        assertTrue(FrameViewContainer.getCurrent().getTopFrame() instanceof LogoffAccountAlertView);
        click("取消");
        assertEquals("error 2014 user cancel logoff account", answer());
        // The screen stays; quit logoff: the server withdraws the deletion and the login goes on.
        answers.clear();
        // Moves the clock 2 s ahead, past the screen's 1.5 s tap throttle, before tapping again.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        click("进入游戏");
        click("放弃注销");
        assertTrue(answer().startsWith("success " + gameId + " "));
        // Once the deletion is withdrawn, a plain login succeeds without the cooling-off screen.
        login();
        assertTrue(answer().startsWith("success " + gameId + " "));
        assertFalse(FrameViewContainer.getCurrent().getTopFrame() instanceof LogoffAccountAlertView);
    }

    @Test
    public void refreshTokenFailures() throws Exception {
        String gameId = phoneLogin().split(" ")[1];
        // Banned: the server's message in a dialog whose button logs the player out.
        LoginRoutes.BANNED_GAME_IDS.add(gameId);
        try {
            login();
            click("确定");
            assertEquals("logout", answer());
        } finally {
            LoginRoutes.BANNED_GAME_IDS.remove(gameId);
        }
        // Logged in on another device: the stored refresh token is outdated.
        login();
        click("进入游戏");
        assertTrue(answer().startsWith("success " + gameId + " "));
        // The valid refresh token is kept so an unknown one can be derived from it later.
        String stored = com.kwai.common.utils.PreferenceUtil.getRefreshToken(main, gameId, "kwai");
        // "rt_old" replaces it, and the server answers MULTI_LOGIN for that token.
        com.kwai.common.utils.PreferenceUtil.saveRefreshToken(main, gameId, "rt_old", "kwai");
        login();
        assertEquals("error " + LoginRoutes.MULTI_LOGIN + " 账号已在其他设备登录", answer());
        // The SDK's logout of that session reaches the server on its own thread.
        for (int i = 0; i < 100 && LoginRoutes.account(gameId).loggedIn; i++) {
            settle();
        }
        // A refresh token the server does not know: the login screen opens.
        com.kwai.common.utils.PreferenceUtil.saveGameToken(main, new com.kwai.common.login.GameToken(gameId, "gt", "s", false, false, false, false), "kwai");
        com.kwai.common.utils.PreferenceUtil.saveRefreshToken(main, gameId, stored + "x", "kwai");
        login();
        click("关闭");
        assertEquals("error 1002 login cancel by user", answer());
    }

    @Test
    public void aChangedScopeAsksForNewAuthorityOnTheScreenWithoutTourist() throws Exception {
        phoneLogin();
        // With the scope changed to two entries after the phone login, the login gives no
        // callback; it opens KwaiLoginView without the tourist button, and closing that view
        // answers 1002.
        CommonConfig.getInstance().setScope(Arrays.asList("user_info", "relation"));
        login();
        assertTrue(answers.isEmpty());
        assertTrue(FrameViewContainer.getCurrent().getTopFrame() instanceof KwaiLoginView);
        assertNull(UnityHostExample.find(main.getWindow().getDecorView(), "游客登录"));
        click("关闭");
        assertEquals("error 1002 login cancel by user", answer());
    }
}
