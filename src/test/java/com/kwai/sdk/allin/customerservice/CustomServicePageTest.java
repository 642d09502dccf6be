/*
 * Opens the customer-service and feedback pages through the bridge's CustomService router and
 * checks the address the SDK's web activity loads. setUp runs in a fixed order: mock mode off, a
 * fresh privacy manager, the server started and targeted, the activities queued by launch drained,
 * plugins loaded and created, the global config polled until it holds customer_service_url, and
 * finally a logged-in user whose info has been read. openedPage then takes the next started
 * activity, builds it with that intent and reads the WebView's last loaded URL.
 */
package com.kwai.sdk.allin.customerservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.common.login.GameToken;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.DataUtil;
import com.kwai.game.MainActivity;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.client.LauncherInitTest;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.standin.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The customer-service and feedback pages the game opens, in the SDK's web page. */
@RunWith(RobolectricTestRunner.class)
public class CustomServicePageTest {
    private GameServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // A real build (an earlier test may have left mock mode on), as the app's config says.
        AllInSDKClient.isMock = false;
        LauncherInitTest.freshPrivacyManager();
        server = GameServer.start();
        GameServer.pointSdkAt(server.baseUrl());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Draining the launch's queued intents leaves the queue empty, so openedPage sees just the
        // one the page call starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start opened
        }
        // The app start once privacy is agreed: the listed plugins (customer service among them) start.
        PluginsManager.getInstance().loadPlugins(RuntimeEnvironment.getApplication());
        PluginsManager.getInstance().onAppCreate(RuntimeEnvironment.getApplication());
        // The options as the SDK's start fetches them (the pages' addresses among them).
        ConfigTask.requestGlobalConfig();
        // Polls at most 500 times at 10 ms and does not throw on timeout; a config that never
        // arrives shows up later as a wrong or missing page address.
        for (int i = 0; i < 500 && !String.valueOf(DataUtil.getGlobalConfig()).contains("customer_service_url"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // A logged-in player whose profile the SDK has read.
        KwaiUserDispatcher.getInstance().handleGameToken(new GameToken("g5", "t5", "s5", false, false, false, false));
        final boolean[] read = new boolean[1];
        // The callback only flips the flag; the loop below waits for it on the same bounded terms.
        AllInSDKClient.getUserInfo(user -> read[0] = true);
        for (int i = 0; i < 500 && !read[0]; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @After
    public void tearDown() {
        KwaiUserDispatcher.getInstance().cleanUserInfoWhenLogoff();
        server.stop();
    }

    /**
     * The data argument is spliced in raw, so it must already be valid JSON; the returnType 0
     * calls return "true" as the reply, while the returnType 2 reply goes unused.
     */
    private static String send(String function, String data, int returnType) {
        String reply = AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"c-" + function + "\"},\"request\":{\"router\":\"CustomService\",\"function\":\""
                + function + "\",\"data\":" + data + "},\"returnType\":" + returnType + "}");
        ShadowLooper.idleMainLooper();
        return reply;
    }

    /** The page the SDK opened next, as the web activity loads it. */
    private String openedPage() throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(main).getNextStartedActivity();
            if (intent != null) {
                // Confirms the started activity is the web activity before building one from that
                // same intent.
                assertEquals(KwaiWebViewActivity.class.getName(), intent.getComponent().getClassName());
                KwaiWebViewActivity page = Robolectric.buildActivity(KwaiWebViewActivity.class, intent).setup().get();
                return shadowOf(page.getBaseWebView().getWebView()).getLastLoadedUrl();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no page opened");
    }

    @Test
    public void customServicePageOpensTheStandInPage() throws Exception {
        assertEquals("true", send("isSupportCustomServicePage", "{}", 0));
        send("showCustomServicePage", "{}", 2);
        assertEquals(server.baseUrl() + "/customer-service", openedPage());
    }

    @Test
    public void userFeedbackOpensTheFeedbackPageWithTheGamesValues() throws Exception {
        assertEquals("true", send("showUserFeedback", "{\"cookies\":{\"role\":\"r1\"}}", 0));
        // The role entry of the cookies map comes back as a query parameter on the feedback
        // address.
        assertEquals(server.baseUrl() + "/feedback?role=r1", openedPage());
    }
}
