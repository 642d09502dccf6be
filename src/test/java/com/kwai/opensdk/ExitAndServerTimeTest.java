/*
 * Runs the SDK's exit and server-time calls inside a started MainActivity whose SDK requests go to
 * a local GameServer. Each test gets a fresh server in setUp, and tearDown stops it. exitDialog
 * opens the exit prompt and checks that it is showing. The recursive find then locates its buttons
 * by label so they can be clicked. serverTime polls the main looper until the listener has
 * reported a time or a failure, so each test runs synchronously from the caller's view.
 */
package com.kwai.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwai.common.user.TimeConvertListener;
import com.kwai.game.MainActivity;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.standin.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The game's exit call (confirm dialog) and server-time call. */
@RunWith(RobolectricTestRunner.class)
public class ExitAndServerTimeTest {
    private GameServer server;

    @Before
    public void setUp() {
        // The server starts and the SDK is pointed at its URL before the activity is built, so
        // nothing the activity triggers reaches another address.
        server = GameServer.start();
        GameServer.pointSdkAt(server.baseUrl());
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Depth-first walk that returns the first TextView whose whole text equals the label, or null
     * when none matches.
     */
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

    private static Dialog exitDialog(List<Integer> codes) {
        // codes::add records each result code in delivery order, so one list can span several
        // dialogs.
        AllInSDKClient.exit(codes::add);
        // The dialog appears through work posted to the main looper; idling runs it before the
        // latest dialog is read.
        ShadowLooper.idleMainLooper();
        // getLatestDialog returns the most recently shown dialog, so the second exitDialog call
        // gets the new one and not the dismissed one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertNotNull(find(dialog.getWindow().getDecorView(), "是否要退出游戏？"));
        return dialog;
    }

    @Test
    public void exitDialogAnswers4001OnConfirmAnd4002OnCancel() {
        List<Integer> codes = new ArrayList<>();
        Dialog dialog = exitDialog(codes);
        // Confirm must close the dialog and add 4001; the cancel round then adds 4002 to the same
        // list, giving "[4001, 4002]".
        find(dialog.getWindow().getDecorView(), "确定").performClick();
        assertFalse(dialog.isShowing());
        dialog = exitDialog(codes);
        find(dialog.getWindow().getDecorView(), "取消").performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[4001, 4002]", codes.toString());
    }

    private static List<Object> serverTime() throws InterruptedException {
        final List<Object> heard = new ArrayList<>();
        AllInSDKClient.getServerTime(new TimeConvertListener() {
            @Override
            public void onSuccess(String formatTime, long timestamp) {
                heard.add(formatTime);
                heard.add(timestamp);
            }

            @Override
            public void onFail(String msg) {
                heard.add("fail " + msg);
            }
        });
        // Up to 500 rounds of idling plus a 10 ms sleep, about five seconds, ending as soon as the
        // listener adds anything; on timeout the empty list is returned and the size assertions
        // fail.
        for (int i = 0; i < 500 && heard.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return heard;
    }

    @Test
    public void serverTimeComesFromTheServerOrTheFailure() throws Exception {
        // Taken before the call, so the reported timestamp must fall between this moment and the
        // check, which ties it to the same clock.
        long before = System.currentTimeMillis();
        List<Object> heard = serverTime();
        assertEquals(2, heard.size());
        long timestamp = (Long) heard.get(1);
        assertTrue(timestamp >= before && timestamp <= System.currentTimeMillis());
        // The text form must equal the timestamp formatted in the default time zone as
        // year-month-day hour:minute:second.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(timestamp)), heard.get(0));

        // With the server stopped the same call must reach onFail, giving exactly one entry that
        // starts with "fail ".
        server.stop();
        heard = serverTime();
        assertEquals(1, heard.size());
        assertTrue(heard.toString(), heard.get(0).toString().startsWith("fail "));
    }
}
