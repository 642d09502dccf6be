package com.kwai.common.internal.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.kwai.common.internal.web.model.AllInWebViewOrientation;
import com.kwai.common.internal.web.model.AllInWebViewShareOption;
import com.kwai.game.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** A game web page the game opens through AllInWebViewClient, and the calls between the two. */
@RunWith(RobolectricTestRunner.class)
public class AllInWebViewClientTest {

    /**
     * Looks up a view by its id name, resolved at run time in the app's package.
     */
    private static View byName(View root, String name) {
        return root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
    }

    /**
     * Depth-first search for a text view whose text is exactly text; hidden views count too.
     */
    private static TextView lineWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = lineWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void gamePageOpensSharesAndCarriesCallsBothWays() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the activities launched by the main activity's start, so the next one taken is
        // the web page.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start opened
        }
        AllInWebViewConfig config = new AllInWebViewConfig();
        // A bit mask: only WeChat and QQ are offered, so other targets stay out of the share
        // dialog.
        config.shareOptions = AllInWebViewShareOption.WECHAT.getFlag() | AllInWebViewShareOption.QQ.getFlag();
        config.orientation = AllInWebViewOrientation.LANDSCAPE;
        final List<Object> shared = new ArrayList<>();
        final List<String> calls = new ArrayList<>();
        AllInWebViewClient client = new AllInWebViewClient(main, config, shared::add);
        client.registerJSBridge("buyItem", (bridge, params) -> calls.add(bridge + " " + params.optString("item")));
        // Runs whatever the client's construction posted before the page is opened.
        ShadowLooper.idleMainLooper();
        client.openUrl("https://game.example/event?kwai_orientation=1");

        Intent intent = shadowOf(main).getNextStartedActivity();
        AllInWebViewActivity activity = Robolectric.buildActivity(AllInWebViewActivity.class, intent).setup().get();
        BaseWebView page = activity.getBaseWebView();
        assertTrue(page instanceof GameStyleWebView);
        assertSame(page, client.getCurrentWebView());
        WebView webView = page.getWebView();
        assertEquals("https://game.example/event?kwai_orientation=1", shadowOf(webView).getLastLoadedUrl());
        // The address's kwai_orientation wins over the config's.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // Before the page loads the history buttons are off; after it they follow its history.
        assertFalse(byName(page, "reloadArea").isEnabled());
        // The load is finished by hand because the shadow WebView never finishes it; with no
        // history yet, back stays off.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://game.example/event");
        assertTrue(byName(page, "reloadArea").isEnabled());
        assertFalse(byName(page, "backArea").isEnabled());

        // Share: the dialog lists the configured targets; a choice goes to the game.
        byName(page, "share_title_bar_iv").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        // Weibo's flag is not in the mask.
        assertNull(lineWithText(content, "微博"));
        lineWithText(content, "QQ好友").performClick();
        assertEquals(1, shared.size());
        assertEquals(AllInWebViewShareOption.QQ, shared.get(0));
        assertFalse(dialog.isShowing());

        // The page calls the game's bridge; an unknown one is left to the page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "kwai://buyItem?item=sword"));
        // Only the registered command is handled and invoked; for an unregistered one false is
        // returned, so the WebView loads the address itself.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "kwai://sellItem?item=sword"));
        assertEquals("[buyItem sword]", calls.toString());

        // The game calls the page.
        client.callJS("onGold", new JSONObject(java.util.Collections.singletonMap("gold", 5)), null);
        ShadowLooper.idleMainLooper();
        // callJS evaluates javascript:name(json) on the main looper, hence the idle before reading
        // it.
        assertEquals("javascript:onGold({\"gold\":5})", shadowOf(webView).getLastEvaluatedJavascript());

        client.close();
        ShadowLooper.idleMainLooper();
        // close finishes the web activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareIsHiddenWithoutShareTargets() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        new AllInWebViewClient(main, new AllInWebViewConfig(), option -> { }).openUrl("https://game.example/");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Skips other activities the start launched and stops at the web page's intent.
        while (intent != null && !AllInWebViewActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        BaseWebView page = Robolectric.buildActivity(AllInWebViewActivity.class, intent).setup().get().getBaseWebView();
        // A default config has no share flags, so both the icon and the share area are gone.
        assertEquals(View.GONE, byName(page, "share_title_bar_iv").getVisibility());
        assertEquals(View.GONE, byName(page, "shareArea").getVisibility());
    }
}
