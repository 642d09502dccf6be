/*
 * Checks the user lookup the game makes through AllInSDKClient.getUserInfo and through
 * MainActivity's GetUserInfo and IsVisitor, against a GameServer started for each test on a local
 * port. setUp initialises GlobalData, starts the server, points the SDK at it and clears any user
 * held by KwaiUserDispatcher. tearDown clears the user again, empties UserRoutes.VISITORS and
 * stops the server, so no login or visitor id carries into the next test.
 */
package com.kwai.common.plugins.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.kwai.common.GlobalData;
import com.kwai.common.login.GameToken;
import com.kwai.common.user.User;
import com.kwai.game.MainActivity;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.standin.GameServer;
import com.kwai.standin.UserRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    private GameServer server;

    @Before
    public void setUp() {
        GlobalData.init(RuntimeEnvironment.getApplication());
        server = GameServer.start();
        GameServer.pointSdkAt(server.baseUrl());
        // Each test starts with no logged-in user, whatever ran earlier in this JVM;
        // withoutLoginTheGameGetsAnEmptyUser depends on that.
        KwaiUserDispatcher.getInstance().cleanUserInfoWhenLogoff();
    }

    @After
    public void tearDown() {
        KwaiUserDispatcher.getInstance().cleanUserInfoWhenLogoff();
        // VISITORS is static, so the g42 added by the visitor test would otherwise still be there
        // in later tests.
        UserRoutes.VISITORS.clear();
        server.stop();
    }

    /** Asks through the game's entry point and runs the main looper until the answer arrives. */
    private static Object[] getUserInfo() throws InterruptedException {
        // got[0] receives the User and got[1] the Looper the callback ran on.
        final Object[] got = new Object[2];
        AllInSDKClient.getUserInfo(user -> {
            // The looper is stored before the user because the polling loop stops as soon as
            // got[0] is set.
            got[1] = Looper.myLooper();
            got[0] = user;
        });
        // Polls at most 500 times, 10 ms apart (about 5 s): each idle runs main-looper tasks where
        // the answer may be posted, and each sleep gives other threads time. If nothing arrives,
        // got[0] stays null.
        for (int i = 0; i < 500 && got[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return got;
    }

    /** MainActivity.GetUserInfo, then the looper run until the lookup has had time to answer. */
    private static boolean isVisitorAfterGetUserInfo() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.GetUserInfo();
        // No callback marks the end here, so it waits a fixed 100 rounds of about 10 ms and then
        // reads IsVisitor as it stands.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return activity.IsVisitor();
    }

    @Test
    public void withoutLoginTheGameGetsAnEmptyUser() throws Exception {
        User user = (User) getUserInfo()[0];
        assertNotNull(user);
        assertFalse(user.isSuccess());
        // An empty user carries an empty game id, not null.
        assertEquals("", user.getGame_id());
        assertFalse(isVisitorAfterGetUserInfo());
    }

    @Test
    public void loggedInVisitorIsReadFromTheServerOnTheMainThread() throws Exception {
        UserRoutes.VISITORS.add("g42");
        // Same game id as the one just added to VISITORS; the test expects an anonymous user back
        // and IsVisitor true.
        KwaiUserDispatcher.getInstance().handleGameToken(new GameToken("g42", "t42", "s42", true, false, false, false));
        Object[] got = getUserInfo();
        User user = (User) got[0];
        assertTrue(user.isSuccess());
        assertEquals("g42", user.getGame_id());
        assertTrue(user.isAnonymous());
        // The answer must be delivered on the main looper, not on the thread that did the request.
        assertSame(Looper.getMainLooper(), got[1]);
        assertTrue(isVisitorAfterGetUserInfo());
    }

    @Test
    public void unreachableServerGivesAnEmptyUser() throws Exception {
        KwaiUserDispatcher.getInstance().handleGameToken(new GameToken("g7", "t7", "s7", false, false, false, false));
        // A server started and then stopped leaves a base URL whose port nothing listens on, so
        // the lookup cannot connect.
        GameServer closed = GameServer.start();
        closed.stop();
        GameServer.pointSdkAt(closed.baseUrl());
        User user = (User) getUserInfo()[0];
        assertNotNull(user);
        // A failed lookup still delivers a non-null User, with isSuccess false.
        assertFalse(user.isSuccess());
    }
}
