/*
 * Drives the SDK's pre-login APK upgrade end to end under Robolectric. Each test publishes a
 * version on a local GameServer and starts the SDK through the same bridge requests a game sends.
 * It then watches what comes back through UnityPlayer.messages, the dialogs shown and the
 * activities started. setUp rebuilds the SDK's static state before every test, because its
 * singletons outlive a single test. initThenLogin starts the check with a callback that bumps
 * loginGoesOn, so a count of 1 means the login went on and 0 means it was held.
 */
package com.kwai.common.internal.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.kwai.common.internal.upgrade.dialog.DownloadProgressDialog;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.game.MainActivity;
import com.kwai.opensdk.AllInSDKClientImpl;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.client.LauncherInitTest;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.standin.GameServer;
import com.kwai.standin.UpgradeRoutes;
import com.unity3d.player.UnityPlayer;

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
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** The APK upgrade before login: the version check, the game's own UI through the bridge, the SDK's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeFlowTest {
    /**
     * 300 * 1024 = 307200 bytes of zeros; this length is the size reported in versionInfo and is
     * shown as 300.00KB in the permission dialog.
     */
    private static final byte[] APK = new byte[300 * 1024];

    private GameServer server;
    private MainActivity main;
    /**
     * Counts the calls of the continuation handed to checkUpdateWithTimeOut; JUnit makes a new
     * test instance per test, so it starts at 0 each time.
     */
    private final AtomicInteger loginGoesOn = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        LauncherInitTest.freshPrivacyManager();
        // Clearing the client's application field makes onApplicationCreate run its start again,
        // as in a new process, instead of keeping the previous test's application.
        Field started = AllInSDKClientImpl.class.getDeclaredField("application");
        started.setAccessible(true);
        started.set(AllInSDKClientImpl.getInstance(), null);
        AllInSDKClient.onApplicationCreate(RuntimeEnvironment.getApplication());
        // A listener left by an earlier check would otherwise receive this test's upgrade events.
        UpdateManager.getInstance().setApkUpgradeListener(null);
        // Each test has its own files folder; the provider keeps the first one's roots.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Earlier messages would otherwise satisfy waitFor before this test's own messages arrive.
        UnityPlayer.messages.clear();
        UpgradeRoutes.PUBLISHED.clear();
        // The server runs and the SDK points at it before the activity is built, so the SDK's
        // requests reach this test's server.
        server = GameServer.start();
        GameServer.pointSdkAt(server.baseUrl());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 100000 available blocks leave ample room for the package; the low-space test registers
        // much smaller figures for the same directory.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        // The versions published here and the game's upgrade UI do not hold back later logins.
        UpgradeRoutes.PUBLISHED.clear();
        UpdateManager.getInstance().setApkUpgradeListener(null);
        server.stop();
    }

    /** Launcher.init as the game sends it, the privacy agreed, then the check login runs first. */
    private void initThenLogin(boolean customUi) throws Exception {
        // The config is itself a JSON string nested inside data, hence the doubly escaped quotes.
        send("Launcher", "init", "{\"config\":\"{\\\"isAllInApkUpgradeCustomUI\\\":" + customUi + "}\"}", 1);
        // The init first shows the privacy dialog; agreeing lets it finish, and the init response
        // is awaited next.
        click(waitForDialog(null), "同意");
        waitFor("AllinSDK onAllinResponse ", "\"init\"");
        // Starts the version check that the login runs first; the SDK decides whether and when to
        // call the increment.
        UpdateManager.getInstance().checkUpdateWithTimeOut(loginGoesOn::incrementAndGet);
    }

    /**
     * data is inserted unquoted, so it must already be JSON text; the sessionId is "u-" plus the
     * function name.
     */
    private static void send(String router, String function, String data, int returnType) {
        AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"u-" + function + "\"},\"request\":{\"router\":\"" + router
                + "\",\"function\":\"" + function + "\",\"data\":" + data + "},\"returnType\":" + returnType + "}");
    }

    /**
     * Polls for about 10 s (500 tries, 20 ms apart) and idles the main looper each time so posted
     * bridge messages are delivered. Copying to an array lets the list be read while download
     * threads add to it. Returns the first match with the prefix cut off, which leaves the JSON.
     */
    private static String waitFor(String prefix, String part) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            for (String m : UnityPlayer.messages.toArray(new String[0])) {
                if (m.startsWith(prefix) && m.contains(part)) {
                    return m.substring(prefix.length());
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing like " + part);
    }

    /**
     * Returns the newest showing dialog that is not previous; with null, any showing dialog is
     * accepted, including one already seen.
     */
    private static Dialog waitForDialog(Dialog previous) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d != previous && d.isShowing()) {
                return d;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog");
    }

    /** The visible text view in the tree whose text is {@code text}, or contains it when it starts with "~". */
    private static TextView find(View view, String text) {
        String shown = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        if (shown != null && (text.startsWith("~") ? shown.contains(text.substring(1)) : shown.equals(text)) && view.getVisibility() == View.VISIBLE) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Fails the test when no such text is shown, then idles the looper so work posted by the click
     * runs before the next assertion.
     */
    private static void click(Dialog dialog, String text) {
        TextView view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no " + text, view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void assertInstallerGets(File apk) {
        // Takes the next started activity off the queue, so each install intent is asserted only
        // once.
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith(apk.getName()));
    }

    @Test
    public void forcedUpgradeDownloadsAndInstallsThroughTheGamesBridgeCalls() throws Exception {
        // true marks the version as forced; 2 is the version code published with it.
        UpgradeRoutes.publish("ks_allin_demo_app", "ks", "2.0.0", 2, true, APK);
        grantStorage();
        initThenLogin(true);
        // With the custom-UI flag set in the init, the upgrade reaches the game as a bridge
        // request instead of an SDK dialog.
        JSONObject info = new JSONObject(waitFor("AllinSDK onAllinRequest ", "onApkNeedDownload"))
                .getJSONObject("request").getJSONObject("data").getJSONObject("versionInfo");
        assertEquals("2.0.0", info.getString("version"));
        assertEquals(APK.length, info.getLong("size"));
        // returnType 0 answers synchronously, so the free space is the return value: 100000
        // available blocks times ShadowStatFs.BLOCK_SIZE.
        assertEquals(String.valueOf(100000L * ShadowStatFs.BLOCK_SIZE), AllinBridge.getInstance().sendRequest(
                "{\"request\":{\"router\":\"AllinApkUpgrade\",\"function\":\"getSdcardFreeSpace\",\"data\":{}},\"returnType\":0}"));

        send("AllinApkUpgrade", "gotoDownloadApk", "{}", 2);
        waitFor("AllinSDK onAllinRequest ", "onApkDownloadComplete");
        // Waiting and progress events come before completion, so once completion is seen they are
        // already in the list.
        String events = UnityPlayer.messages.toString();
        assertTrue(events.contains("onDownloadWaiting"));
        assertTrue(events.contains("onDownloadProgress"));
        // The download lands in apk/upgrade-<version>.apk under the app's external files
        // directory.
        File apk = new File(new File(main.getExternalFilesDir(null), "apk"), "upgrade-2.0.0.apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));

        send("AllinApkUpgrade", "gotoInstallApk", "{}", 2);
        ShadowLooper.idleMainLooper();
        assertInstallerGets(apk);
        assertEquals("a forced upgrade holds the login", 0, loginGoesOn.get());
    }

    @Test
    public void gameUiHearsOfNoForcedUpgradeOrMissingStoragePermission() throws Exception {
        // false publishes an optional upgrade: the game is told and the login goes on, counted
        // once.
        UpgradeRoutes.publish("ks_allin_demo_app", "ks", "2.0.1", 3, false, APK);
        initThenLogin(true);
        waitFor("AllinSDK onAllinRequest ", "onWithoutForceUpgrade");
        assertEquals(1, loginGoesOn.get());

        // A second, forced version with a new check; storage is never granted in this test.
        UpgradeRoutes.publish("ks_allin_demo_app", "ks", "3.0.0", 4, true, APK);
        UpdateManager.getInstance().checkUpdateWithTimeOut(loginGoesOn::incrementAndGet);
        waitFor("AllinSDK onAllinRequest ", "onApkNeedDownload");
        send("AllinApkUpgrade", "gotoDownloadApk", "{}", 2);
        // Without WRITE_EXTERNAL_STORAGE the download is refused before it is queued, so no
        // waiting event ever appears.
        JSONObject refused = new JSONObject(waitFor("AllinSDK onAllinRequest ", "onForceUpgradeFailNoStorePermission"));
        assertEquals("3.0.0", refused.getJSONObject("request").getJSONObject("data").getJSONObject("versionInfo").getString("version"));
        assertFalse(UnityPlayer.messages.toString().contains("onDownloadWaiting"));
    }

    @Test
    public void sdkDialogsDownloadThenOfferTheInstall() throws Exception {
        UpgradeRoutes.publish("ks_allin_demo_app", "ks", "2.1.0", 5, false, APK);
        grantStorage();
        // false leaves the upgrade to the SDK's own dialogs.
        initThenLogin(false);
        Dialog install = null;
        // waitForDialog(null) returns whichever dialog was shown last, at first the progress
        // dialog, so the loop retries until the install dialog replaces it.
        for (int i = 0; i < 500 && install == null; i++) {
            Dialog d = waitForDialog(null);
            install = find(d.getWindow().getDecorView(), "去安装") != null ? d : null;
            Thread.sleep(20);
        }
        assertNotNull(install);
        assertTrue(find(install.getWindow().getDecorView(), "~下载完成") != null);
        click(install, "去安装");
        assertInstallerGets(new File(new File(main.getExternalFilesDir(null), "apk"), "upgrade-2.1.0.apk"));
        // Clicking install alone does not release the login.
        assertEquals(0, loginGoesOn.get());
        // Closing the optional upgrade's install tip lets the login go on.
        install.cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(1, loginGoesOn.get());
    }

    @Test
    public void refusedStorageShowsThePermissionDialogWhoseButtonDeclinesTheOptionalUpgrade() throws Exception {
        UpgradeRoutes.publish("ks_allin_demo_app", "ks", "2.2.0", 6, false, APK);
        // Storage is not granted, so the SDK asks for it on the main activity.
        initThenLogin(false);
        for (int i = 0; i < 500 && shadowOf(main).getLastRequestedPermission() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Answers the SDK's storage request code with a denial.
        main.onRequestPermissionsResult(PermissionUtil.PermissionType.READ_WRITE_EXTERNAL_STORAGE.getRequestCode(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = waitForDialog(null);
        assertNotNull(find(dialog.getWindow().getDecorView(), "~需要存储权限"));
        // 307200 bytes / 1024 = 300 KB, shown with two decimals.
        assertNotNull(find(dialog.getWindow().getDecorView(), "~300.00KB"));
        click(dialog, "我去设置");
        assertEquals(1, loginGoesOn.get());
    }

    @Test
    public void tooLittleSpaceShowsTheSdcardDialogThatQuitsAForcedUpgrade() throws Exception {
        UpgradeRoutes.publish("ks_allin_demo_app", "ks", "2.3.0", 7, true, APK);
        // 10 available blocks, far below setUp's 100000, are too few for the 307200-byte package,
        // so the space dialog shows instead of a download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        grantStorage();
        initThenLogin(false);
        Dialog dialog = null;
        for (int i = 0; i < 500 && dialog == null; i++) {
            Dialog d = waitForDialog(null);
            dialog = find(d.getWindow().getDecorView(), "~存储空间不足") != null ? d : null;
        }
        click(dialog, "我知道了，退出游戏");
        // A forced upgrade that cannot be downloaded quits the game: the process is killed and the
        // login never goes on.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(0, loginGoesOn.get());
    }

    @Test
    public void reportsPostedAsTheProgressDialogClosesAreDropped() {
        // Shows and dismisses the dialog with no upgrade flow behind it.
        DownloadProgressDialog dialog = new DownloadProgressDialog();
        dialog.show(null, main, null);
        dialog.dismiss();
        // The download thread's last reports, posted as the dialog closes.
        dialog.updateProgress(42);
        dialog.downloadPending();
        dialog.downloadFailed();
        // The test passes when these late reports, run on the main looper after the dismissal,
        // throw nothing.
        ShadowLooper.idleMainLooper();
    }
}
