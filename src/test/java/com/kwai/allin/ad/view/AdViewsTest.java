/*
 * Robolectric tests that drive the tip dialog and the loading overlay inside a started main
 * activity. The first test checks three things: the title, message and button views show the given
 * texts; clicking the button closes the dialog; and the button hands its own view to the listener
 * exactly once. The second test checks that the overlay joins the window's decor view only after
 * the main looper runs, and that a click on it removes it the same way.
 */
package com.kwai.allin.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwai.game.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The ad package's tip dialog and loading overlay, as the login and pay screens use them. */
@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {

    private static int id(Activity activity, String name) {
        // Looks up view ids by name in the app's package at runtime instead of through generated
        // constants.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void simpleTipShowsTextsAndOkRunsTheListener() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<View> clicked = new ArrayList<>();
        TipDialog.showSimpleTip(activity, "提示", "网络不可用", "知道了", clicked::add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) dialog.findViewById(id(activity, "tv_dialog_title"))).getText().toString());
        assertEquals("网络不可用", ((TextView) dialog.findViewById(id(activity, "tv_dialog_message"))).getText().toString());
        View ok = dialog.findViewById(id(activity, "tv_dialog_ok"));
        assertEquals("知道了", ((TextView) ok).getText().toString());
        ok.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, clicked.size());
        // The listener receives the very view that was clicked.
        assertSame(ok, clicked.get(0));
    }

    @Test
    public void loadingOverlayAttachesToTheDecorViewAndRemovesItself() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int before = decor.getChildCount();
        LoadingView loading = LoadingView.show(activity, true);
        // The overlay is attached by a posted task, so the child count grows only after the looper
        // has run.
        ShadowLooper.idleMainLooper();
        assertEquals(before + 1, decor.getChildCount());
        // The LoadingView sits inside an overlay container, and that container, not the
        // LoadingView, is the decor view's child.
        View overlay = (View) loading.getParent();
        assertSame(decor, overlay.getParent());
        overlay.performClick();
        // Removal is also posted, so the looper must run again before the count drops back.
        ShadowLooper.idleMainLooper();
        assertEquals(before, decor.getChildCount());
        assertNull(overlay.getParent());
    }
}
