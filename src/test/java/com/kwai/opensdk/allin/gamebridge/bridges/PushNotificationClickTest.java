/*
 * Checks what happens when the game's notifications are clicked. Every click goes through
 * NotificationTransitActivity: click builds that activity from the notification's intent, asserts
 * it is already finishing after create, and reads the activity it started from the application's
 * shadow queue. One test posts a notification through the Push router's showNotify and follows its
 * contentIntent back to MainActivity. The other registers push, then hands the transit activity a
 * push-style intent whose originContent carries a uri, and expects an ACTION_VIEW for that uri.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.kwai.common.GlobalData;
import com.kwai.common.utils.NotificationTransitActivity;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationClickTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // GlobalData is initialised with the application before any bridge call is made.
        GlobalData.init(app);
        UnityPlayer.messages.clear();
    }

    private static void send(String function, String data) {
        AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"s1\"},\"request\":{\"router\":\"Push\",\"function\":\""
                + function + "\",\"data\":" + data + "},\"returnType\":2}");
        // Idling runs the posted work, so the notification or registration is in place when send
        // returns.
        ShadowLooper.idleMainLooper();
    }

    /** Clicks a notification: starts what its PendingIntent holds and returns what that started. */
    private Intent click(Intent notified) {
        assertEquals(NotificationTransitActivity.class.getName(), notified.getComponent().getClassName());
        NotificationTransitActivity transit = Robolectric.buildActivity(NotificationTransitActivity.class, notified).create().get();
        // The transit activity only forwards, so it finishes as soon as it is created.
        assertTrue(transit.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void gameNotificationClickOpensTheApp() {
        send("showNotify", "{\"title\":\"Energy full\",\"content\":\"Come back\"}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification is the one showNotify just posted; its title extra must match the
        // game's title.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Energy full", n.extras.getString(Notification.EXTRA_TITLE));
        Intent opened = click(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals("com.kwai.game.MainActivity", opened.getComponent().getClassName());
    }

    @Test
    public void aPushClickOpensItsUri() throws Exception {
        // Push is registered before the click, which then reads the uri from originContent.
        send("registerPush", "{}");

        // The channel and originContent extras form the push message the transit activity parses.
        Intent notified = new Intent(app, NotificationTransitActivity.class)
                .putExtra("channel", "XIAOMI")
                .putExtra("originContent", "{\"push_msg_id\":\"m1\",\"uri\":\"mygame://mail/7\"}");
        Intent opened = click(notified);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("mygame://mail/7", opened.getDataString());
    }
}
