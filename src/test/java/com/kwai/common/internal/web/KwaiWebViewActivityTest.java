package com.kwai.common.internal.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.DataUtil;
import com.kwai.game.MainActivity;
import com.kwai.opensdk.allin.client.LauncherInitTest;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.standin.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The SDK's web page as the game opens it, and the JS bridges its pages call. */
@RunWith(RobolectricTestRunner.class)
public class KwaiWebViewActivityTest {
    private GameServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        LauncherInitTest.freshPrivacyManager();
        server = GameServer.start();
        GameServer.pointSdkAt(server.baseUrl());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start opened
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The idle lets the main looper run what the request posted, such as an activity start.
     */
    private static void send(String router, String function, String data) {
        AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"w-" + function + "\"},\"request\":{\"router\":\""
                + router + "\",\"function\":\"" + function + "\",\"data\":" + data + "},\"returnType\":2}");
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the activity through its full start, so its WebView has already loaded the intent's
     * address.
     */
    private static KwaiWebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(KwaiWebViewActivity.class, intent).setup().get();
    }

    /** The page calls a bridge as a page does: by loading its iframe address. */
    private static boolean call(KwaiWebViewActivity page, String url) {
        WebView webView = page.getBaseWebView().getWebView();
        // true means a bridge took the address; the idle lets the bridge's JavaScript answer be
        // evaluated before the caller reads it.
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        ShadowLooper.idleMainLooper();
        return handled;
    }

    @Test
    public void privacyProtocolOpensTheWebPageWithTheStandInPage() {
        // Protocol 1 opens a page at the protocol host's /policy address.
        send("Permission", "showPrivacyProtocol", "{\"protocol\":1}");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(KwaiWebViewActivity.class.getName(), intent.getComponent().getClassName());
        KwaiWebViewActivity page = open(intent);
        String url = KwaiGameConstant.getProtocolHost() + "/policy";
        assertEquals(url, shadowOf(page.getBaseWebView().getWebView()).getLastLoadedUrl());
        // The protocol cookies go with the page.
        assertTrue(CookieManager.getInstance().getCookie(url), CookieManager.getInstance().getCookie(url).contains("os=android"));
        // This page keeps its title bar, unlike the page opened by openNativeWebview below.
        View titleBar = page.findViewById(page.getResources().getIdentifier("title_bar", "id", page.getPackageName()));
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void localCacheBridgesWriteAValueAndReadItBack() {
        KwaiWebViewActivity page = open(new Intent().putExtra("extra_url", server.baseUrl() + "/policy"));
        WebView webView = page.getBaseWebView().getWebView();
        // The value is written under the key level and read back as the string "12".
        assertTrue(call(page, "kwai://writeLocalCache?cache_key=level&cache_value=12"));
        assertTrue(call(page, "kwai://readLocalCache?cache_key=level&callback=onLevel"));
        assertEquals("javascript:onLevel({\"result\":\"12\"})", shadowOf(webView).getLastEvaluatedJavascript());
        // A key never written, and a call without a key, read empty.
        assertTrue(call(page, "kwai://readLocalCache?cache_key=gold&callback=onGold"));
        assertEquals("javascript:onGold({\"result\":\"\"})", shadowOf(webView).getLastEvaluatedJavascript());
        // A write without a key stores nothing that a keyless read returns.
        assertTrue(call(page, "kwai://writeLocalCache?cache_value=5"));
        assertTrue(call(page, "kwai://readLocalCache?callback=onNone"));
        assertEquals("javascript:onNone({\"result\":\"\"})", shadowOf(webView).getLastEvaluatedJavascript());
        // No bridge has that command: the page loads the address itself.
        assertFalse(call(page, "kwai://noSuchBridge?callback=x"));
    }

    @Test
    public void nativePageBridgeOpensAnotherWebPageOnlyForAnAddress() {
        KwaiWebViewActivity page = open(new Intent().putExtra("extra_url", server.baseUrl() + "/policy"));
        // Without url the bridge still takes the address, but starts nothing.
        assertTrue(call(page, "kwai://openNativeWebview"));
        assertNull(shadowOf(page).getNextStartedActivity());
        // The url parameter is sent encoded and arrives decoded as the new page's address.
        assertTrue(call(page, "kwai://openNativeWebview?url=" + android.net.Uri.encode(server.baseUrl() + "/privacy")));
        Intent next = shadowOf(page).getNextStartedActivity();
        KwaiWebViewActivity opened = open(next);
        assertEquals(server.baseUrl() + "/privacy", shadowOf(opened.getBaseWebView().getWebView()).getLastLoadedUrl());
        // That page asks for its own title bar off.
        View titleBar = opened.findViewById(opened.getResources().getIdentifier("title_bar", "id", opened.getPackageName()));
        assertEquals(View.GONE, titleBar.getVisibility());
    }

    @Test
    public void accountManagerBridgeNeedsAnAccount() {
        // Clears the logged-in user, so no account is known.
        KwaiUserDispatcher.getInstance().cleanUserInfoWhenLogoff();
        KwaiWebViewActivity page = open(new Intent().putExtra("extra_url", server.baseUrl() + "/customer-service"));
        // The frame count is taken first because an account page would be pushed as a frame, not
        // started as an activity.
        int frames = frames();
        assertTrue(call(page, "kwai://accountManager?callback=onBack"));
        // No account in the address nor logged in: nothing opens and the page gets no answer.
        assertNull(shadowOf(page.getBaseWebView().getWebView()).getLastEvaluatedJavascript());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(frames, frames());
    }

    /**
     * 0 when no frame container is current.
     */
    private static int frames() {
        return FrameViewContainer.getCurrent() == null ? 0 : FrameViewContainer.getCurrent().getFrames().size();
    }

    @Test
    public void communityBridgesFollowTheCommunitySwitch() throws Exception {
        KwaiWebViewActivity page = open(new Intent().putExtra("extra_url", server.baseUrl() + "/customer-service"));
        WebView webView = page.getBaseWebView().getWebView();
        assertTrue(call(page, "kwai://communitySwitch?callback=onSwitch"));
        // With the switch off, the result is the string "0" and the community bridge opens
        // nothing.
        assertEquals("javascript:onSwitch({\"result\":\"0\"})", shadowOf(webView).getLastEvaluatedJavascript());
        assertTrue(call(page, "kwai://community"));
        assertNull(shadowOf(page).getNextStartedActivity());

        // The server turns the community on.
        server.options.put("game_community_switch", true);
        // Refetches the global options, then polls for up to about 5 s (500 × 10 ms) until the
        // stored config text shows the switch on.
        ConfigTask.requestGlobalConfig();
        for (int i = 0; i < 500 && !String.valueOf(DataUtil.getGlobalConfig()).contains("game_community_switch\":true"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(call(page, "kwai://communitySwitch?callback=onSwitch"));
        // With the switch on, the result is the number 1 and carries msgCount, unlike the quoted
        // answer when it is off.
        assertEquals("javascript:onSwitch({\"result\":1,\"msgCount\":0})", shadowOf(webView).getLastEvaluatedJavascript());
        assertTrue(call(page, "kwai://community"));
        // The community page opens at the server's /community with route HOME and the encoded from
        // user_center params.
        Intent community = shadowOf(page).getNextStartedActivity();
        KwaiWebViewActivity opened = open(community);
        assertEquals(server.baseUrl() + "/community?route=HOME&params=" + android.net.Uri.encode("{\"from\":\"user_center\"}"),
                shadowOf(opened.getBaseWebView().getWebView()).getLastLoadedUrl());
    }
}
