/*
 * Checks that the Azeroth middleware started by AzerothInit.onAppCreate takes its user from the
 * SDK's login state: handleGameToken and logoff on KwaiUserDispatcher change the InitCommonParams
 * read back from Azeroth.get(). The second test also points the SDK at a local GameServer, resets
 * the ZT push token, polls until the middleware's passport token is filled, and compares it with
 * the push manager's token. Each test calls GlobalData.init before onAppCreate.
 */
package com.kwai.opensdk.allin.internal.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.kwai.common.GlobalData;
import com.kwai.common.login.GameToken;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.push.MyPushManager;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.configs.InitCommonParams;
import com.kwai.standin.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The middleware started at app start, with the SDK's user. */
@RunWith(RobolectricTestRunner.class)
public class AzerothInitTest {

    @Test
    public void middlewareUserFollowsTheGameLogin() {
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.init(app);
        AzerothInit.onAppCreate(app);
        // Read once; every later assertion reads this same object after each login change.
        InitCommonParams params = Azeroth.get().getCommonParams();

        // The GameToken's first argument, "g-7", is what later shows as the middleware's user id.
        KwaiUserDispatcher.getInstance().handleGameToken(new GameToken("g-7", "t-7", "s", false, false, false, false));
        assertTrue(params.isLogined());
        assertEquals("g-7", params.getUserId());

        KwaiUserDispatcher.getInstance().logoff();
        assertFalse(params.isLogined());
        // After logoff the user id is the empty string, not null.
        assertEquals("", params.getUserId());
        assertEquals("", params.getUserId());
    }

    @Test
    public void ztPushPassportOfTheLoggedInGameIsTheMiddlewaresPassport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.init(app);
        AzerothInit.onAppCreate(app);
        InitCommonParams params = Azeroth.get().getCommonParams();
        GameServer server = GameServer.start();
        GameServer.pointSdkAt(server.baseUrl());
        try {
            KwaiUserDispatcher.getInstance().handleGameToken(new GameToken("g-8", "t-8", "s", false, false, false, false));
            MyPushManager.getInstance().resetZTPushToken();
            // The token arrives asynchronously: up to 250 rounds of a 20 ms sleep followed by
            // idling the main looper.
            for (int i = 0; i < 250 && params.getPassportServiceToken().isEmpty(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertFalse(params.getPassportServiceToken().isEmpty());
            assertEquals(MyPushManager.getInstance().getZTPushServiceToken(), params.getPassportServiceToken());
            assertEquals("kuaishou.oauth", params.getPassportServiceID());
            assertEquals("g-8", params.getUserId());
        } finally {
            KwaiUserDispatcher.getInstance().logoff();
            MyPushManager.getInstance().resetZTPushToken();
            server.stop();
        }
    }
}
