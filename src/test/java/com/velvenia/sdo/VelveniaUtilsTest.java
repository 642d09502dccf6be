/*
 * Exercises the Common, BatteryUtil, PermissionUtil and MiscUtil helpers the game calls through
 * Unity, with Android state faked by Robolectric shadows. setUp builds a plain Activity,
 * constructs a UnityPlayer on it and clears the messages. The helpers take no context, and the
 * tests expect them to act on this activity. Their callbacks are read back as "Unity3DCallback
 * <method> <json>" entries in UnityPlayer.messages, compared as exact strings.
 */
package com.velvenia.sdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.unity3d.player.UnityPlayer;
import com.velvenia.sdo.utils.BatteryUtil;
import com.velvenia.sdo.utils.CallbackListener;
import com.velvenia.sdo.utils.Common;
import com.velvenia.sdo.utils.MiscUtil;
import com.velvenia.sdo.utils.PermissionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VelveniaUtilsTest {
    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        new UnityPlayer(game, null);
        UnityPlayer.messages.clear();
    }

    /**
     * Makes Wi-Fi the connected active network and sets its address to ip. setInetAddress is
     * hidden on WifiInfo, so it is called through reflection.
     */
    private void onWifi(String ip) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        ReflectionHelpers.callInstanceMethod(info, "setInetAddress",
                ReflectionHelpers.ClassParameter.from(InetAddress.class, InetAddress.getByName(ip)));
        shadowOf((WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void initReportsWifiAddressChange() throws Exception {
        onWifi("192.168.1.7");
        Common.Init();
        onWifi("10.0.0.5");
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("Unity3DCallback notifyIPChanged {\"oldIp\":\"192.168.1.7\",\"newIp\":\"10.0.0.5\"}",
                UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
        // Uninit at the end so that what Init set up does not carry into later tests.
        Common.Uninit();
    }

    @Test
    public void batteryLevelAndLowOkay() {
        BatteryUtil.RegisterReceiver(game);
        // The level broadcast only changes GetLevel and posts nothing. The low and okay broadcasts
        // post state 0 and then state 1, which is why the list holds exactly those two messages.
        game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));
        game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        ShadowLooper.idleMainLooper();
        assertEquals(42, BatteryUtil.GetLevel());
        assertEquals("[Unity3DCallback notifyBatteryChanged {\"state\":0}, Unity3DCallback notifyBatteryChanged {\"state\":1}]",
                UnityPlayer.messages.toString());
        // Unregisters so later broadcasts in the same process reach no stale receiver.
        BatteryUtil.UnregisterReceiver(game);
    }

    @Test
    public void deniedPermissionIsRequested() {
        // CAMERA is not granted at first, so requestPermission asks with request code 0, while
        // RequestPermissions (capital R) uses code 10001.
        assertFalse(PermissionUtil.hasPermission(Manifest.permission.CAMERA));
        PermissionUtil.requestPermission(Manifest.permission.CAMERA);
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        PermissionUtil.RequestPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(10001, shadowOf(game).getLastRequestedPermission().requestCode);
        // Granting through the application shadow makes hasPermission true without answering any
        // dialog.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionUtil.hasPermission(Manifest.permission.CAMERA));
    }

    @Test
    public void pathsClipboardAndFatalDialog() {
        // Without mounted external storage the persistent path is the internal files dir; once the
        // state is MEDIA_MOUNTED it becomes the external files dir.
        assertEquals(game.getFilesDir().getAbsolutePath(), Common.GetPersistentDataPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(game.getExternalFilesDir(null).getAbsolutePath(), Common.GetPersistentDataPath());
        MiscUtil.copy("room 42");
        assertEquals("room 42", MiscUtil.paste());
        SpannableString styled = new SpannableString("room 43");
        // The clip holds a bold span over "room", yet paste returns just "room 43", so styling is
        // dropped from the text.
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("content", styled));
        assertEquals("room 43", MiscUtil.paste());

        final List<Integer> got = new ArrayList<>();
        CallbackListener<Integer> l = new CallbackListener<Integer>() {
            @Override
            public void callback(Integer value) {
                got.add(value);
            }
        };
        // One listener receives both callbacks, one from ShowUserCentre and one from the fatal
        // dialog's positive button, each with 0, giving "[0, 0]".
        Common.SetUserCentre(l);
        Common.ShowUserCentre();
        Common.SetFatalMsg("disk full", null, l);
        Common.ShowFatalErrorMsg();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("disk full", shadowOf(dialog).getMessage().toString());
        // The positive button's label is fixed as 确定, and clicking it both fires the listener and
        // dismisses the dialog.
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[0, 0]", got.toString());
        assertFalse(dialog.isShowing());
    }
}
