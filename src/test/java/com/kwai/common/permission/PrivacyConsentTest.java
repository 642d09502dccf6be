package com.kwai.common.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.mock.permission.MockRemindDialog;
import com.kwai.common.permission.model.PermissionModel;
import com.kwai.game.MainActivity;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.standin.GameServer;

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

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The first-run privacy dialog of the SDK's init: text from the protocol host, agree and decline. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {
    private GameServer server;
    private MainActivity activity;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A new process: the manager's one-shot state and the fetched protocol text start afresh.
        Field holder = Class.forName(PermissionRemindManager.class.getName() + "$PermissionRemindManagerHolder").getDeclaredField("INSTANCE");
        holder.setAccessible(true);
        Constructor<PermissionRemindManager> c = PermissionRemindManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        holder.set(null, c.newInstance());
        Field content = PermissionModel.class.getDeclaredField("protocolContent");
        content.setAccessible(true);
        content.set(PermissionModel.getInstance(), null);
        AllInSDKClient.isMock = false;
        server = GameServer.start();
        GameServer.pointSdkAt(server.baseUrl());
        GlobalData.init(RuntimeEnvironment.getApplication());
        ActivityLifeCycleManager.getInstance().init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GlobalData.setMainActivity(activity);
        PermissionRemindManager.getInstance().setPrivacyAgreeListener(() -> heard.add("plugin"));
        PermissionRemindManager.getInstance().setAllinPrivacyAgreeListener(() -> heard.add("init"));
    }

    @After
    public void tearDown() {
        AllInSDKClient.isMock = false;
        server.stop();
    }

    static Dialog waitForDialog(Dialog previous) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d != previous && d.isShowing()) {
                return d;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog");
    }

    static void click(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String desc(Dialog dialog) {
        return ((TextView) dialog.findViewById(dialog.getContext().getResources().getIdentifier("tv_desc", "id", dialog.getContext().getPackageName()))).getText().toString();
    }

    @Test
    public void agreeStoresConsentAndRunsTheDeferredPhases() throws Exception {
        PermissionRemindManager.getInstance().setSdkIsInit(true);
        Dialog privacy = waitForDialog(null);
        assertTrue(privacy instanceof PermissionProtocolDialog);
        assertTrue(desc(privacy), desc(privacy).contains("应用 ks_allin_demo_app 隐私协议"));
        assertTrue(heard.isEmpty());

        click(privacy, "同意");
        assertFalse(privacy.isShowing());
        assertTrue(PermissionRemindManager.isPrivacyEnable());
        assertEquals("[plugin, init]", heard.toString());
        // Consent is stored: a later init shows no dialog and hears the agreement at once.
        PermissionRemindManager.getInstance().setSdkIsInit(true);
        ShadowLooper.idleMainLooper();
        assertEquals(privacy, ShadowDialog.getLatestDialog());
    }

    @Test
    public void declineAsksAgainAndRefusalExits() throws Exception {
        server.stop();
        PermissionRemindManager.getInstance().setSdkIsInit(true);
        Dialog privacy = waitForDialog(null);
        // Without the protocol host the built-in text shows.
        assertEquals(desc(privacy), android.text.Html.fromHtml(PermissionModel.getDefaultProtocolContent(false)).toString());
        click(privacy, "不同意");
        Dialog confirm = waitForDialog(privacy);
        click(confirm, "去同意");
        Dialog again = waitForDialog(confirm);
        assertTrue(again instanceof PermissionProtocolDialog);
        click(again, "不同意");
        click(waitForDialog(again), "暂不");
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(PermissionRemindManager.isPrivacyEnable());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void mockModeShowsTheMockDialog() throws Exception {
        AllInSDKClient.isMock = true;
        PermissionRemindManager.getInstance().setSdkIsInit(true);
        Dialog privacy = waitForDialog(null);
        assertTrue(privacy instanceof MockRemindDialog);
        click(privacy, "同意");
        assertTrue(PermissionRemindManager.isPrivacyEnable());
        assertEquals("[plugin, init]", heard.toString());
    }
}
