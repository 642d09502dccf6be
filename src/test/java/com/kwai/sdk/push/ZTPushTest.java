/*
 * Exercises HMS push delivery from registration to the game hearing of a click. setUp initialises
 * GlobalData, clears UnityPlayer.messages, registers MyPushManager with this test's Application
 * and sends registerPush over the bridge. Each push builds a fresh HuaweiPushMessageService and
 * hands it a RemoteMessage; results are read from the NotificationManager shadow, from the newest
 * PushLogger event, and from the bridge calls to the game recorded in UnityPlayer.messages. A
 * click is followed from the notification's PendingIntent through HuaweiPushActivity to
 * NotificationTransitActivity.
 */
package com.kwai.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.huawei.hms.push.RemoteMessage;
import com.kwai.android.pushlog.PushLogger;
import com.kwai.common.GlobalData;
import com.kwai.common.push.MyPushManager;
import com.kwai.common.utils.NotificationTransitActivity;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.logger.MemoryKwaiLogger;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.unity3d.player.UnityPlayer;
import com.velbeno.gifshow.push.huawei.HuaweiPushActivity;
import com.velbeno.gifshow.push.huawei.HuaweiPushMessageService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZTPushTest {
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GlobalData.init(app);
        // The messages list is static and outlives the test, so it is cleared before registration
        // adds this test's calls.
        UnityPlayer.messages.clear();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Push registers once per process; each test has a new Application, registered again.
        MyPushManager.getInstance().register(app);
        AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"p\"},\"request\":{\"router\":\"Push\",\"function\":\"registerPush\",\"data\":{}},\"returnType\":2}");
        ShadowLooper.idleMainLooper();
    }

    private static JSONObject lastEvent(String function) throws Exception {
        // Scans newest first and returns the data object of the latest bridge call with this
        // function; if there is none it throws and lists every message.
        for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
            String m = UnityPlayer.messages.get(i);
            if (m.startsWith("AllinSDK onAllinRequest ") && m.contains("\"function\":\"" + function + "\"")) {
                return new JSONObject(m.substring("AllinSDK onAllinRequest ".length())).getJSONObject("request").getJSONObject("data");
            }
        }
        throw new AssertionError("no " + function + " in " + UnityPlayer.messages);
    }

    private static void push(String json) {
        // Each push builds and creates a new service through Robolectric; idling afterwards runs
        // the posted notification work.
        HuaweiPushMessageService service = Robolectric.buildService(HuaweiPushMessageService.class).create().get();
        service.onMessageReceived(new RemoteMessage(json));
        ShadowLooper.idleMainLooper();
    }

    private static String lastPushEvent() {
        List<String> events = PushLogger.events();
        // Throws when PushLogger has recorded nothing.
        return events.get(events.size() - 1);
    }

    @Test
    public void registerPushGivesTheGameTheHmsToken() throws Exception {
        JSONObject data = lastEvent("onTokenAvailable");
        assertEquals("HUAWEI", data.getString("pushName"));
        // The game receives the HMS token in onTokenAvailable, and this test expects it to be 32
        // characters long.
        assertEquals(32, data.getString("token").length());
        // Registering also clears the launcher badge; with no badger for this launcher the
        // failure is reported to the middleware's logger.
        String logged = String.valueOf(((MemoryKwaiLogger) Azeroth.get().getLogger()).events());
        assertTrue(logged, logged.contains("push_badge badge_count_apply_fail"));
    }

    @Test
    public void pushedMessageShowsANotificationWhoseClickReachesTheGame() throws Exception {
        push("{\"type\":\"push\",\"pushId\":\"p1\",\"title\":\"Raid\",\"body\":\"Boss is up\",\"channelId\":\"events\"}");
        // The manager belongs to this test's Application, so index 0 is this push's notification.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Raid", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Boss is up", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("events", n.getChannelId());
        assertEquals("show_success HUAWEI p1", lastPushEvent());

        // The content PendingIntent targets HuaweiPushActivity, which finishes at once after
        // starting NotificationTransitActivity.
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HuaweiPushActivity.class.getName(), tapped.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(HuaweiPushActivity.class, tapped).create().get().isFinishing());
        Intent transit = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationTransitActivity.class.getName(), transit.getComponent().getClassName());
        Robolectric.buildActivity(NotificationTransitActivity.class, transit).create();
        // Creating the transit activity passes the click to the game as
        // onNotificationMessageClicked, with the body as content.
        JSONObject clicked = lastEvent("onNotificationMessageClicked");
        assertEquals("HUAWEI", clicked.getString("pushName"));
        assertEquals("Boss is up", clicked.getString("content"));
    }

    @Test
    public void notificationsOffOrChannelOffAreReportedAsFailures() {
        shadowOf(nm).setNotificationsEnabled(false);
        push("{\"type\":\"push\",\"pushId\":\"p2\",\"title\":\"Raid\",\"body\":\"Boss is up\"}");
        // The failure event carries the push id, a numeric code and the reason the notification
        // was not shown.
        assertEquals("show_failed HUAWEI p2 3 notification switch off", lastPushEvent());

        shadowOf(nm).setNotificationsEnabled(true);
        // A channel of IMPORTANCE_NONE counts as switched off even though notifications as a whole
        // are enabled.
        nm.createNotificationChannel(new NotificationChannel("muted", "muted", NotificationManager.IMPORTANCE_NONE));
        push("{\"type\":\"push\",\"pushId\":\"p3\",\"title\":\"Raid\",\"body\":\"Boss is up\",\"channelId\":\"muted\"}");
        assertEquals("show_failed HUAWEI p3 4 channel switch off", lastPushEvent());
    }

    @Test
    public void messageWithoutTitleIsNotShown() {
        // A title of a single space counts as empty, so no notification is posted and a cancel
        // event is logged instead.
        push("{\"type\":\"push\",\"pushId\":\"p4\",\"title\":\" \",\"body\":\"Boss is up\"}");
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals("show_cancel HUAWEI p4 8 notification object empty title or body", lastPushEvent());
    }
}
