/*
 * Drives the VideoRecorder router through the bridge, using a plain Activity as the game and
 * Robolectric's fake storage statistics and permissions. setUp clears
 * HardwareEncodeCompatibilityTool's static context by reflection and restarts its check with this
 * test's application, grants audio and storage permissions, and empties UnityPlayer.messages.
 * Every request uses returnType 1, so results are read from onAllinResponse messages by reply,
 * while await polls any condition with the main looper idling. The capture test walks the
 * permission flow by hand: it builds the PermissionRequestActivity the recorder started, answers
 * its request-code-1000 prompt, and waits for the recorder to become idle again.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.game.UnityHostExample;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.opensdk.livecommon.compatibility.HardwareEncodeCompatibilityTool;
import com.kwai.opensdk.share.sysrecord.PermissionRequestActivity;
import com.kwai.opensdk.share.sysrecord.SystemVideoRecord;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VideoRecorderBridgeTest {
    private Application app;
    /**
     * The activity whose started intents are inspected for the PermissionRequestActivity launch.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        GlobalData.init(app);
        ActivityLifeCycleManager.getInstance().init(app);
        // A new process: the tool keeps (weakly) the first application it was started with, which
        // an earlier test's run may have left and dropped; started again here with this one.
        Field context = HardwareEncodeCompatibilityTool.class.getDeclaredField("mContext");
        context.setAccessible(true);
        // The field is static, so set is given null as the target object.
        context.set(null, null);
        HardwareEncodeCompatibilityTool.startCheck(app);
        // Granted up front so startRecord asks for no runtime permission; only the screen-capture
        // prompt remains to be answered.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UnityPlayer.messages.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void send(String function, String data) {
        AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"s-" + function + "\"},\"request\":{\"router\":\"VideoRecorder\",\"function\":\""
                + function + "\",\"data\":" + data + "},\"returnType\":1}");
        // Runs work posted to the main thread, so a reply given right away is already in messages
        // when send returns.
        ShadowLooper.idleMainLooper();
    }

    private static <T> T await(Callable<T> c) throws Exception {
        // Up to 250 rounds with a 20 ms sleep each, roughly 5 s. A result counts as ready when it
        // is neither null nor Boolean.FALSE, so the same helper waits for objects such as intents
        // and replies and also for boolean checks such as isFinishing.
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            T t = c.call();
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The reply the game got for a function: its response object. */
    private static JSONObject reply(String function) throws Exception {
        // Reads the live list without removing anything and returns the first matching reply, so a
        // later reply to the same function is never seen.
        for (String m : UnityPlayer.messages) {
            if (m.startsWith("AllinSDK onAllinResponse ") && m.contains("\"function\":\"" + function + "\"")) {
                return new JSONObject(m.substring("AllinSDK onAllinResponse ".length())).getJSONObject("response");
            }
        }
        return null;
    }

    @Test
    public void lowStorageIsRefusedAndStopWhileIdleGetsNoAnswer() throws Exception {
        // 100 blocks with only 2 free and 2 available, too little for startRecord, which refuses
        // with code 104.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 2, 2);
        send("startRecord", "{\"option\":{\"savePath\":\"/x.mp4\"}}");
        JSONObject error = reply("startRecord").getJSONObject("error");
        assertEquals(104, error.getInt("code"));
        assertEquals("not enough storage space", error.getString("msg"));
        send("stopRecord", "{}");
        // Stopping while idle sends no reply; the sleep and the extra idle give any late reply
        // time to arrive before its absence is checked.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(null, reply("stopRecord"));
    }

    @Test
    public void screenCaptureRefusedThenAccepted() throws Exception {
        // 50000 of 100000 blocks free, enough to pass the storage check.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        String path = new File(app.getCacheDir(), "rec.mp4").getAbsolutePath();
        String start = "{\"option\":{\"savePath\":\"" + path + "\",\"recordOrientation\":1,\"videoQuality\":2}}";
        // The same start request is sent twice: first the capture prompt is refused, then it is
        // accepted.
        for (int resultCode : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            send("startRecord", start);
            // The recorder starts PermissionRequestActivity from the game activity; its intent is
            // reused to build that activity, so it sees the same extras.
            Intent host = await(() -> {
                Intent i = shadowOf(game).getNextStartedActivity();
                return i != null && PermissionRequestActivity.class.getName().equals(i.getComponent().getClassName()) ? i : null;
            });
            // Robolectric does not create started activities on its own, so the test builds this
            // one from the intent.
            PermissionRequestActivity asking = Robolectric.buildActivity(PermissionRequestActivity.class, host).setup().get();
            // The capture prompt is asked for with request code 1000 (plain starts are recorded with -1).
            ShadowActivity.IntentForResult prompt = await(() -> {
                ShadowActivity.IntentForResult r = shadowOf(asking).getNextStartedActivityForResult();
                return r != null && r.requestCode == 1000 ? r : null;
            });
            // On OK the consent intent from UnityHostExample is returned as the result data; on
            // cancel there is no data.
            shadowOf(asking).receiveResult(prompt.intent, resultCode, resultCode == Activity.RESULT_OK ? UnityHostExample.screenCaptureConsent() : null);
            // The permission activity finishes itself after handling either result.
            await(asking::isFinishing);
            if (resultCode == Activity.RESULT_CANCELED) {
                // The refusal's stop runs on the recorder's thread; the next start waits for idle.
                await(SystemVideoRecord.getInstance()::isIdelStatus);
            }
        }
        // Refused: back to idle, only logged (no reply); accepted: {}, then stop ends it with {}.
        assertNotNull(await(() -> reply("startRecord")));
        // Because reply returns the first match, this must be the accepted start's reply: an empty
        // data object.
        assertEquals(0, reply("startRecord").getJSONObject("data").length());
        // Recording has created the file at savePath.
        assertTrue(new File(path).exists());
        send("stopRecord", "{}");
        assertEquals(0, await(() -> reply("stopRecord")).getJSONObject("data").length());
        // After stop, the recorder is idle again.
        assertTrue(await(SystemVideoRecord.getInstance()::isIdelStatus));
    }
}
