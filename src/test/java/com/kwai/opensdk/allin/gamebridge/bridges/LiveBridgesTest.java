/*
 * Plays Live and LiveRoom requests through AllinBridge with returnType 2, and checks the events
 * sent back as onAllinRequest messages to UnityPlayer.messages. setUp starts a local GameServer,
 * points the SDK at it and brings MainActivity fully up. The activity lifecycle drives the live: a
 * viewer sees pause and resume as author pause and resume, and destroying the activity ends the
 * live. events() turns the log into "router.function data" strings and clears it, so each call
 * returns only what happened since the previous one.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kwai.game.MainActivity;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.standin.GameServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/** Live and LiveRoom requests as the game sends them, and the events it gets back. */
@RunWith(RobolectricTestRunner.class)
public class LiveBridgesTest {
    private GameServer server;
    private ActivityController<MainActivity> game;

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        server = GameServer.start();
        GameServer.pointSdkAt(server.baseUrl());
        // setup() runs the activity through create, start and resume, so a live can start at once.
        game = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Ends any live the test left on.
        if (!game.get().isDestroyed()) {
            game.pause().stop().destroy();
            // Idling runs the posted end-of-live work before the server stops.
            ShadowLooper.idleMainLooper();
        }
        server.stop();
    }

    private static void send(String router, String function, String data) {
        AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"s-" + function + "\"},\"request\":{\"router\":\"" + router
                + "\",\"function\":\"" + function + "\",\"data\":" + data + "},\"returnType\":2}");
        // Idling after each request puts events posted to the main looper into the log before
        // events() reads it.
        ShadowLooper.idleMainLooper();
    }

    /** The events the game got, as "router.function data", taken off the messages. */
    private static List<String> events() throws Exception {
        List<String> events = new ArrayList<>();
        // toArray takes a copy, so messages added during the scan cannot break the loop; order is
        // kept.
        for (String m : UnityPlayer.messages.toArray(new String[0])) {
            if (m.startsWith("AllinSDK onAllinRequest ")) {
                JSONObject request = new JSONObject(m.substring("AllinSDK onAllinRequest ".length())).getJSONObject("request");
                events.add(request.getString("router") + "." + request.getString("function") + " " + request.getJSONObject("data"));
            }
        }
        // Clearing is part of the contract: the next call sees only newer events.
        UnityPlayer.messages.clear();
        return events;
    }

    /** Starts a live and gives its state from the live_start event. */
    private JSONObject startLive(String title) throws Exception {
        // Exactly two events are expected: the start success, then a statistics event whose value
        // is itself a JSON string and is parsed a second time.
        send("Live", "startLive", "{\"title\":\"" + title + "\",\"isHD\":true,\"isLandscape\":true}");
        List<String> events = events();
        assertEquals("Live.onLiveStartSuccess {}", events.get(0));
        JSONObject stat = new JSONObject(events.get(1).substring("Live.onStatisticsEvent ".length()));
        assertEquals("live_start", stat.getString("key"));
        return new JSONObject(stat.getString("value"));
    }

    @Test
    public void liveStartsReportsItsCountsAndEndsWithItsActivity() throws Exception {
        JSONObject live = startLive("Boss fight");
        assertEquals("Boss fight", live.getString("title"));
        // An HD landscape start is reported with detail "1280x720".
        assertEquals("1280x720", live.getString("detail"));
        // Moving the clock 5 s matches the 5000 ms pushInterval, so one onReciveLiveMsg arrives,
        // with watchingCount 0 since no one watches.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        JSONObject msg = new JSONObject(events().get(0).substring("Live.onReciveLiveMsg ".length()));
        assertEquals(0, msg.getInt("watchingCount"));
        assertEquals(5000, msg.getInt("pushInterval"));

        // Destroying the activity ends the live: onLiveEnd gives the reason, then a statistics
        // event with live_end and the title.
        game.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        List<String> end = events();
        assertEquals("Live.onLiveEnd {\"stopReas\":\"activity destroyed\"}", end.get(0));
        assertTrue(end.get(1).contains("live_end") && end.get(1).contains("Boss fight"));
    }

    @Test
    public void aSecondStartWhileLiveFails() throws Exception {
        startLive("one");
        send("Live", "startLive", "{\"title\":\"two\"}");
        // The second start yields only a failure, with errorCode as the string "2" and no success
        // event.
        assertEquals("[Live.onLiveStartFail {\"errorCode\":\"2\",\"errorMsg\":\"a live is already on\"}]", events().toString());
    }

    @Test
    public void viewerEntersTheLiveRoomAndSeesItEnd() throws Exception {
        JSONObject live = startLive("duel");
        String anchor = live.getString("anchorId");
        String stream = live.getString("liveStreamId");
        // The anchorId and liveStreamId from the live_start value let the test enter that room as
        // a viewer.
        send("LiveRoom", "enter", "{\"userId\":\"" + anchor + "\",\"liveStreamId\":\"" + stream + "\"}");
        List<String> entered = events();
        assertEquals("LiveRoom.onEnterRoomStart {\"anchorId\":\"" + anchor + "\"}", entered.get(0));
        assertEquals("LiveRoom.onEnterRoomSuccess {\"anchorId\":\"" + anchor + "\"}", entered.get(1));
        // Entering gives start, success, an audience count of 1, then room info with 0 likes, in
        // that order.
        assertEquals("LiveRoom.onAudienceCountChanged {\"watchCount\":1}", entered.get(2));
        assertEquals("LiveRoom.onRoomInfoUpdate {\"likeCount\":0,\"liveStreamId\":\"" + stream + "\",\"watchCount\":1}", entered.get(3));

        // The anchor's app goes to the background and back: the viewer sees the pause.
        game.pause();
        ShadowLooper.idleMainLooper();
        assertTrue(events().get(0).startsWith("LiveRoom.onAuthorPause"));
        game.resume();
        ShadowLooper.idleMainLooper();
        // Resuming yields exactly one event, onAuthorResume with empty data.
        assertEquals("[LiveRoom.onAuthorResume {}]", events().toString());

        game.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        // Only membership is checked, because other events may come with the room's end.
        assertTrue(events().contains("LiveRoom.onLiveEnd {}"));
    }

    @Test
    public void enteringARoomThatIsNotLiveGivesTheErrorCode() throws Exception {
        send("LiveRoom", "enter", "{\"userId\":\"u1\",\"liveStreamId\":\"nope\"}");
        // An unknown stream gives the start event, then an error with errorCode as the string
        // "404" and a message naming the stream and the user.
        assertEquals("[LiveRoom.onEnterRoomStart {\"anchorId\":\"u1\"}, LiveRoom.onEnterRoomError {\"anchorId\":\"u1\",\"errorCode\":\"404\","
                + "\"errorMsg\":\"no live room nope of anchor u1\"}]", events().toString());
    }
}
