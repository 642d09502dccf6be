/*
 * Robolectric tests for the test-suite panel that a showTestSuite bridge request opens. setUp
 * resets the privacy manager and the client's stored application, clears the game message log and
 * the whitelist, starts a local GameServer for the SDK to use, and launches the main activity.
 * tearDown turns off mock mode and any running check, then dismisses dialogs and closes the
 * activity and server. Each test first runs init, then opens the panel and clicks through it by
 * visible text. Work done on other threads is polled while the main looper is drained.
 */
package com.kwai.allin.testsuite;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.kwai.allin.testsuite.dynamiccheck.DynamicCheckDialog;
import com.kwai.allin.testsuite.dynamiccheck.DynamicCheckManager;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.testsuite.TestSuiteManager;
import com.kwai.common.utils.DataUtil;
import com.kwai.game.MainActivity;
import com.kwai.opensdk.AllInSDKClientImpl;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.client.LauncherInitTest;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.standin.GameServer;
import com.kwai.standin.TestSuiteRoutes;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The test suite panel from the game's TestSuite.showTestSuite: mock mode, the whitelist, its options, the dynamic check. */
@RunWith(RobolectricTestRunner.class)
public class TestSuitePanelTest {
    private GameServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        LauncherInitTest.freshPrivacyManager();
        // The application field is cleared by reflection so onApplicationCreate runs again for
        // each test, instead of finding the client already started.
        Field started = AllInSDKClientImpl.class.getDeclaredField("application");
        started.setAccessible(true);
        started.set(AllInSDKClientImpl.getInstance(), null);
        AllInSDKClient.onApplicationCreate(RuntimeEnvironment.getApplication());
        // UnityPlayer.messages collects what the SDK sends to the game. init looks for launchData
        // there, so the log must start empty.
        UnityPlayer.messages.clear();
        TestSuiteRoutes.WHITE_LISTS.clear();
        server = GameServer.start();
        GameServer.pointSdkAt(server.baseUrl());
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        // allin_mock is a global property; resetting it keeps mock mode from leaking into the next
        // test.
        GlobalData.getProperties().setProperty("allin_mock", "false");
        if (DynamicCheckManager.getInstance().isChecking()) {
            DynamicCheckManager.getInstance().setChecking(false);
        }
        // The panels are shared instances until dismissed.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            shown.dismiss();
        }
        ShadowLooper.idleMainLooper();
        // The next test's activity becomes the main one.
        main.get().finish();
        main.pause().stop().destroy();
        server.stop();
    }

    private static void send(String router, String function) {
        // Sends an empty-data request for router and function through the bridge, then drains the
        // main looper so posted work, such as showing a dialog, is done before the caller asserts.
        AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"t-" + function + "\"},\"request\":{\"router\":\"" + router
                + "\",\"function\":\"" + function + "\",\"data\":{}},\"returnType\":2}");
        ShadowLooper.idleMainLooper();
    }

    /** Launcher.init in the given mode, privacy agreed, init answered. */
    private static void init(boolean mock) throws Exception {
        GlobalData.getProperties().setProperty("allin_mock", String.valueOf(mock));
        AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"t-init\"},\"request\":{\"router\":\"Launcher\",\"function\":\"init\",\"data\":{\"config\":\"{}\"}},\"returnType\":1}");
        // Init first shows the privacy dialog, and clicking the button with that text lets init go
        // on.
        click(waitForDialog(), "同意");
        // Polls up to 500 times, 20 ms apart (about 10 s), because init is answered by a
        // background request to the server. Each pass drains the main looper so callbacks posted
        // there run.
        for (int i = 0; i < 500 && !UnityPlayer.messages.toString().contains("launchData"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(UnityPlayer.messages.toString().contains("launchData"));
    }

    private static Dialog waitForDialog() throws InterruptedException {
        // Uses the same 10-second poll and returns the newest dialog only once it is showing,
        // since dialogs are shown from posted tasks.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                return d;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog");
    }

    private static TextView find(View view, String text) {
        // Only a visible TextView with exactly this text matches, so hidden views with the same
        // label are skipped.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.getVisibility() == View.VISIBLE) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // List rows exist only after layout, so a list is laid out before its children are
            // walked.
            layOut(group);
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays a list's rows out so their views exist. */
    private static void layOut(ViewGroup group) {
        if (group instanceof ListView) {
            // A fixed 1080 by 4000 px size makes a ListView create as many rows as fit in 4000 px;
            // rows below that are never created.
            group.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            group.layout(0, 0, 1080, 4000);
        }
    }

    /**
     * Joins the text of every TextView in the tree, one per line and hidden ones included, so the
     * tests can search everything the panel has printed.
     */
    private static String allText(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            layOut((ViewGroup) view);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(allText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    private static void click(Dialog dialog, String text) {
        TextView view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no " + text, view);
        // The looper is drained after the click so any page or dialog it opens is in place before
        // the next lookup.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    @Config(instrumentedPackages = LauncherInitTest.MOCK_BUILD)
    public void mockModeOpensThePanelWhoseOptionsPrintThisBuildsValues() throws Exception {
        init(true);
        // Mock mode puts the "Mock调试" float on the main activity a second later.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(TestSuiteFloatManager.getInstanceMaybeNull());
        send("TestSuite", "showTestSuite");
        Dialog panel = waitForDialog();
        assertTrue(panel instanceof TestSuiteDialog);
        click(panel, "SDK基础信息");
        click(panel, "插件能力");
        String log = allText(panel.getWindow().getDecorView());
        // After both clicks the panel text holds the version line and the support lines, so both
        // pages' output is present together.
        assertTrue(log, log.contains("SDK版本号:" + KwaiGameConstant.VERSION));
        assertTrue(log, log.contains("系统录屏 support==>true"));
        assertTrue(log, log.contains("广告 support==>false"));
        click(panel, "包体信息");
        assertTrue(allText(panel.getWindow().getDecorView()).contains("包名:com.kwai.game"));
    }

    @Test
    public void outsideMockModeOnlyAWhitelistedDeviceGetsThePanel() throws Exception {
        init(false);
        // Kept so the test can show that no new dialog appeared: the latest dialog is still the
        // privacy one.
        Dialog privacy = ShadowDialog.getLatestDialog();
        send("TestSuite", "showTestSuite");
        // Outside mock mode with an empty whitelist, the manager reports no support and the
        // request shows nothing.
        assertFalse(TestSuiteManager.getInstance().isSupport());
        assertTrue(ShadowDialog.getLatestDialog() == privacy);

        // Whitelists this app id and device id on the local server. loginStatusChange makes the
        // manager ask again, and the loop waits until support turns on.
        TestSuiteRoutes.addDeveloper(DataUtil.getAppId(), DataUtil.getDeviceId());
        TestSuiteManager.getInstance().loginStatusChange();
        for (int i = 0; i < 500 && !TestSuiteManager.getInstance().isSupport(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        send("TestSuite", "showTestSuite");
        assertTrue(waitForDialog() instanceof TestSuiteDialog);
    }

    @Test
    @Config(instrumentedPackages = LauncherInitTest.MOCK_BUILD)
    public void dynamicCheckRecordsTheCallsTheGameMakes() throws Exception {
        init(true);
        send("TestSuite", "showTestSuite");
        click(waitForDialog(), "动态监测");
        Dialog check = waitForDialog();
        assertTrue(check instanceof DynamicCheckDialog);
        click(check, "开始检测");
        // Starting the check asks for confirmation in a further dialog, and checking is on only
        // after that is confirmed.
        click(waitForDialog(), "确定");
        assertTrue(DynamicCheckManager.getInstance().isChecking());

        // The game asks whether notifications are on; the check records the call.
        AllinBridge.getInstance().sendRequest("{\"request\":{\"router\":\"Push\",\"function\":\"isNotificationEnable\",\"data\":{}},\"returnType\":0}");
        // Kept where the manager put it when the process started (its mock root).
        Field path = DynamicCheckManager.class.getDeclaredField("dynamicLogPath");
        path.setAccessible(true);
        File saved = new File((String) path.get(DynamicCheckManager.getInstance()));
        assertTrue(saved.getPath(), saved.getPath().endsWith("allin_mock/dynamic_check.txt"));
        // The record is written off the main thread, so the file is polled until its key appears.
        // The later asserts then look for the readable label both in the file and in the dialog.
        for (int i = 0; i < 500 && !(saved.exists() && new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("push_notification_enable")); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("通知开关查询"));
        String shown = allText(check.getWindow().getDecorView());
        assertTrue(shown, shown.contains("通知开关查询"));
        assertTrue(shown, shown.contains("检测通过"));
    }
}
