/*
 * Checks that each third-party login button on the login screen (WeChat, QQ, TapTap) completes a
 * login, and that a cancel inside WeChat ends the login. setUp starts the server and launches the
 * game activity. It then sends Launcher.init through the bridge, taps the agree text in the
 * dialog, and waits for launchData to reach the game. Each test installs the three apps and opens
 * the login screen through the dispatcher. It ticks the privacy box and taps the platform's icon,
 * then pumps the looper while launching the SDK's own activities. Finally it reads the shared
 * answers buffer that the listener fills.
 */
package com.kwai.opensdk.kwaigame.client.login.logintype;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.user.account.BindResult;
import com.kwai.game.MainActivity;
import com.kwai.game.UnityHostExample;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.kwai.standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTypesTest {
    private GameServer server;
    private Activity main;
    /**
     * Filled only by the listener's onSuccess and onError; openLoginScreen empties it before each
     * login.
     */
    private final StringBuffer answers = new StringBuffer();

    @Before
    public void setUp() {
        server = GameServer.start();
        GameServer.pointSdkAt(server.baseUrl());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Init as a raw bridge JSON request; the agreement dialog it brings up is handled by the
        // loop below.
        AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"1\"},\"request\":{\"router\":\"Launcher\",\"function\":\"init\","
                + "\"data\":{\"config\":\"{}\"}},\"returnType\":1}");
        View agree = null;
        // Polls up to 100 rounds of 50 ms, about 5 s, for the latest dialog to show a visible "同意"
        // view.
        for (int i = 0; i < 100 && agree == null; i++) {
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            agree = dialog == null ? null : find(dialog.getWindow().getDecorView(), "同意");
            sleep();
        }
        // If no dialog ever showed that text, agree is still null here and setUp fails with a
        // NullPointerException.
        agree.performClick();
        // Waits up to about 5 s for the game to receive launchData; a timeout does not fail here,
        // only later steps notice it.
        for (int i = 0; i < 100 && !UnityPlayer.messages.toString().contains("launchData"); i++) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth-first search that returns the first shown TextView whose whole text equals the given
     * text. TextView subclasses such as Button match as well. Returns null when nothing matches.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        // The loop condition doubles as the ViewGroup check, so leaf views skip the loop and fall
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** WeChat, QQ and TapTap on the device: the screen shows each as an icon button. */
    private static void installAll() {
        UnityHostExample.install("com.tencent.mm", "8.0.40", 0);
        UnityHostExample.install("com.tencent.mobileqq", "8.9.2", 0);
        UnityHostExample.install("com.taptap", "2.60.0", 0);
    }

    private void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /**
     * Only onSuccess and onError write to answers; the other callbacks are deliberately empty.
     */
    private final AllInUserListener listener = new AllInUserListener() {
        public void onSuccess(AccountModel account) {
            answers.append("success ").append(account.getSdkUserId()).append(';');
        }

        public void onError(int code, String msg) {
            // Only the code is recorded, so the cancel test compares the exact string "error
            // 1002;".
            answers.append("error ").append(code).append(';');
        }

        public void onLogout() {
        }

        public void onLogoffAccount() {
        }

        public void onSwitchAccount(AccountModel account) {
        }

        public void onBindResult(int code, BindResult bindResult) {
        }

        public void onUnBindResult(int code, BindResult bindResult) {
        }

        public void onCertificationCompletion(int code, String msg) {
        }

        public void onQueryResult(String result) {
        }
    };

    /** Android's part: time passes, the activities the SDK started run. */
    private void pump() throws Exception {
        // 30 rounds, each advancing the main looper by 100 ms and then draining every activity
        // start recorded so far.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Only intents aimed at this app's package are built and set up; starts aimed at
                // other packages, such as the installed third-party apps, are drained and dropped.
                if (intent.getComponent() != null && main.getPackageName().equals(intent.getComponent().getPackageName())) {
                    Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
                }
            }
            Thread.sleep(30);
        }
    }

    private View byId(String name) {
        View root = main.getWindow().getDecorView();
        // Returns null when the view is not in the window. openLoginScreen polls on that, and
        // logsIn uses it to tell that the screen has closed.
        return root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
    }

    /** The login screen's button of that platform (its icon) after ticking the privacy box. */
    private void tap(String icon) throws Exception {
        View check = byId("iv_check");
        // Clicked only when not yet selected, so a second call to tap does not click it again.
        if (!check.isSelected()) {
            check.performClick();
        }
        ViewGroup area = (ViewGroup) byId("sub_login_type_area");
        // Buttons are matched by the drawable resource their icon was created from, since the
        // icons carry no text.
        int res = main.getResources().getIdentifier(icon, "drawable", main.getPackageName());
        for (int i = 0; i < area.getChildCount(); i++) {
            View child = area.getChildAt(i);
            if (child instanceof ImageView && shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId() == res) {
                child.performClick();
                // After the click, the SDK's activities and the login result need looper time,
                // which pump supplies before the caller asserts.
                pump();
                return;
            }
        }
        // Reached when no ImageView in the area was built from that drawable, for example when the
        // app for that platform is not installed.
        throw new AssertionError("no " + icon + " on the login screen");
    }

    private void openLoginScreen() throws Exception {
        // Clears answers from earlier logins, so each check sees only this login's result.
        answers.setLength(0);
        KwaiUserDispatcher.getInstance().login(listener, false);
        for (int i = 0; i < 100 && byId("iv_check") == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // The failure message includes answers, so an error the login reported instead of showing
        // the screen is visible.
        assertTrue("no login screen: " + answers, byId("iv_check") != null);
    }

    /** Logs in on the login screen with that platform's button; the game's listener hears the account. */
    private void logsIn(String icon) throws Exception {
        installAll();
        openLoginScreen();
        tap(icon);
        assertTrue(icon + ": " + answers, answers.toString().matches("success [0-9a-f]{16};"));
        // A successful login closes the screen, so the icon area is no longer found.
        assertEquals(null, byId("sub_login_type_area"));
    }

    @Test
    public void weChatLogsIn() throws Exception {
        logsIn("kwai_sdk_third_wechat");
    }

    @Test
    public void qqLogsIn() throws Exception {
        logsIn("kwai_sdk_third_qq");
    }

    @Test
    public void tapTapLogsIn() throws Exception {
        logsIn("kwai_sdk_taptap");
    }

    /** A cancel in WeChat ends the login as the screen's own cancel (1002) does, and closes it. */
    @Test
    public void cancelInWeChatIsTheLoginScreensCancel() throws Exception {
        installAll();
        // userAnswer is static, so the finally block restores ERR_OK for the tests that run after
        // this one.
        WXAPIFactory.userAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;
        try {
            openLoginScreen();
            tap("kwai_sdk_third_wechat");
            // Exactly one answer: the error with code 1002, and no success alongside it.
            assertEquals("error 1002;", answers.toString());
            assertEquals(null, byId("sub_login_type_area"));
        } finally {
            WXAPIFactory.userAnswer = BaseResp.ErrCode.ERR_OK;
        }
    }
}
