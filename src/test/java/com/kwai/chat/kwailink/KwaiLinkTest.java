/*
 * Robolectric tests for the link service and its heartbeat clock. setUp initializes the global
 * link state, sets the runtime to foreground, saves the default crash handler and adds a listener
 * that counts beats. tearDown stops the clock, removes the listener and restores the handler. The
 * tests cover the broadcast sent when the service is created, its sticky start and shared binder,
 * and the crash count that turns restarts off. They also cover beats reaching listeners, both
 * through a system alarm and through a fallback clock when no context is set.
 */
package com.kwai.chat.kwailink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.kwai.chat.kwailink.base.ClientAppInfo;
import com.kwai.chat.kwailink.base.KwaiLinkGlobal;
import com.kwai.chat.kwailink.base.LinkGlobalConfig;
import com.kwai.chat.kwailink.base.RuntimeManager;
import com.kwai.chat.kwailink.client.KwaiLinkNotifyClientBroadcastReceiver;
import com.kwai.chat.kwailink.service.KwaiLinkAlarm;
import com.kwai.chat.kwailink.service.KwaiLinkService;
import com.kwai.chat.kwailink.service.KwaiLinkServiceBinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class KwaiLinkTest {
    private Application app;
    private Thread.UncaughtExceptionHandler savedHandler;
    private final AtomicInteger beats = new AtomicInteger();
    /**
     * Each beat adds one to beats, so the tests can count deliveries.
     */
    private final KwaiLinkAlarm.KwaiLinkAlarmListener listener = beats::incrementAndGet;
    /** Robolectric restarts the clock for each test, but KwaiLinkAlarm keeps its last beat time. */
    private static long sClockAfterLastTest;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        KwaiLinkGlobal.init(app, new ClientAppInfo(app.getPackageName()), new LinkGlobalConfig(true, true));
        RuntimeManager.setBackground(false);
        // Saved because creating the service installs its own default handler, as the crash test
        // shows.
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        KwaiLinkAlarm.addListener(listener);
        // Moves this test's new clock forward to where the previous test's tearDown said it should
        // be; when the clock is already past that point, it idles 0.
        ShadowLooper.idleMainLooper(Math.max(0, sClockAfterLastTest - SystemClock.elapsedRealtime()), TimeUnit.MILLISECONDS);
    }

    @After
    public void tearDown() {
        KwaiLinkAlarm.stop();
        KwaiLinkAlarm.removeListener(listener);
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
        // For example, a test ending at 180 s leaves 300 s. If the next test's clock starts at 100
        // s, its setUp idles the looper for 200 s.
        sClockAfterLastTest = SystemClock.elapsedRealtime() + 2 * 60_000;
    }

    @Test
    public void startAndBindBroadcastsServiceCreatedToClient() {
        ServiceController<KwaiLinkService> controller = Robolectric.buildService(KwaiLinkService.class).create();
        // Creating the service alone sends the created broadcast, and it is the first broadcast,
        // carrying extra_act_time.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.kwai.chat.kwailink.ACTION_LINK_SERVICE_CREATED", sent.getAction());
        assertTrue(sent.hasExtra("extra_act_time"));
        // The client's receiver records the time only once the looper delivers the broadcast.
        ShadowLooper.idleMainLooper();
        assertEquals(sent.getLongExtra("extra_act_time", -1), KwaiLinkNotifyClientBroadcastReceiver.getLastServiceCreatedTime());

        KwaiLinkService service = controller.startCommand(0, 1).get();
        // A later start command with a new intent also returns START_STICKY.
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 2));
        controller.bind();
        assertSame(KwaiLinkServiceBinder.getInstance(), service.onBind(new Intent()));

        // After the client unbinds the link is in the background: a re-created service stays quiet.
        controller.unbind();
        // Cleared so that only broadcasts from the second create are counted.
        shadowOf(app).clearBroadcastIntents();
        Robolectric.buildService(KwaiLinkService.class).create();
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void moreThanThreeCrashesTodayStopsRestarts() {
        // Set to a no-op before the service is created; tearDown puts the saved handler back.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        KwaiLinkService service = Robolectric.buildService(KwaiLinkService.class).create().get();
        // Creating the service replaced the default handler, and each exception passed to the new
        // one counts as a crash.
        Thread.UncaughtExceptionHandler counting = Thread.getDefaultUncaughtExceptionHandler();
        for (int i = 0; i < 3; i++) {
            counting.uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
        }
        // Three crashes still allow restarts; the fourth makes onStartCommand return
        // START_NOT_STICKY.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        counting.uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 2));
    }

    @Test
    public void systemAlarmReachesListenersThroughAlarmReceiver() {
        KwaiLinkAlarm.start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // start schedules the beat through AlarmManager as an elapsed-realtime wakeup alarm.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // Moves the clock three minutes so the alarm's time has passed before the test fires it by
        // hand.
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        // The one fired alarm reached the listener exactly once through the alarm receiver.
        assertEquals(1, beats.get());
        // The clock sets itself again for the next beat.
        assertTrue(alarms.peekNextScheduledAlarm() != null);
    }

    @Test
    public void simpleClockTakesOverWhenNoSystemAlarm() {
        // With no context there is no AlarmManager, so start falls back to a clock driven by the
        // looper.
        KwaiLinkGlobal.setContext(null);
        KwaiLinkAlarm.start();
        // No beat comes at once; the first needs time to pass.
        assertEquals(0, beats.get());
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        assertTrue(beats.get() >= 1);
        KwaiLinkAlarm.stop();
        int after = beats.get();
        // After stop, five more minutes bring no beats.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertEquals(after, beats.get());
    }
}
