/*
 * Checks the PerformanceReport, Crash, Report and TestSuite routers by capturing what the SDK
 * reports. setUp registers an ILog with LogImpl that records every report in reports; last returns
 * the params Bundle of the newest entry for an action. send posts a returnType 2 request and idles
 * the main looper, so reports and events exist before assertions. The crash test also reads a
 * shared preference and the game-bound events in UnityPlayer.messages. The test-suite test swaps
 * TestSuiteManager's suite and restores the previous one in finally.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.kwai.common.internal.log.ILog;
import com.kwai.common.internal.log.LogImpl;
import com.kwai.common.internal.log.model.LogData;
import com.kwai.common.internal.report.IReportData;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.performance.PerformanceReportManager;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.testsuite.ITestSuite;
import com.kwai.common.testsuite.TestSuiteManager;
import com.kwai.common.user.User;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The PerformanceReport, Crash, Report and TestSuite bridges, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class ReportBridgesTest {
    /** What reaches the SDK's log plugins. */
    private final List<LogData> reports = new ArrayList<>();

    @Before
    public void setUp() {
        LogImpl.getInstance().registerLog(new ILog() {
            @Override
            public void report(IReportData reportData) {
                // The cast expects every report to be a LogData.
                reports.add((LogData) reportData);
            }

            @Override
            public void reportExtraData(ReportModel reportModel) {
            }
        });
        UnityPlayer.messages.clear();
    }

    private static void send(String router, String function, String data) {
        AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"s-" + function + "\"},\"request\":{\"router\":\""
                + router + "\",\"function\":\"" + function + "\",\"data\":" + data + "},\"returnType\":2}");
        ShadowLooper.idleMainLooper();
    }

    private Bundle last(String action) {
        // Searches newest first, so repeated actions yield the latest params.
        for (int i = reports.size() - 1; i >= 0; i--) {
            if (action.equals(reports.get(i).getAction())) {
                return reports.get(i).getParams();
            }
        }
        throw new AssertionError("no report " + action);
    }

    @Test
    public void performanceReportsCarryTheGamesScene() {
        send("PerformanceReport", "reportSceneAction", "{\"sceneName\":\"battle\",\"action\":\"loaded\"}");
        assertEquals("loaded", last("allin_sdk_scene").getString("allinSceneAction"));
        // The manager keeps the scene name, and later reports attach it.
        assertEquals("battle", PerformanceReportManager.get().getSceneName());

        send("PerformanceReport", "reportTargetFPS", "{\"fps\":60}");
        assertEquals("60", last("allin_sdk_deviceInfo").getString("targetFps"));
        // The FPS report carries the scene from the earlier call under KEY_SCENE.
        assertEquals("battle", last("allin_sdk_deviceInfo").getString(PerformanceReportManager.KEY_SCENE));

        send("PerformanceReport", "reportNetworkDelay", "{\"netWorkDelayInfo\":{\"delayTime\":\"35\",\"netAddress\":\"game.example\",\"port\":443}}");
        assertEquals("35", last("allin_sdk_network").getString("delayTime"));
        // Numbers reach the Bundle as strings, and the missing pingType becomes "".
        assertEquals("443", last("allin_sdk_network").getString("port"));
        assertEquals("", last("allin_sdk_network").getString("pingType"));

        send("PerformanceReport", "reportExpandInfo", "{\"expandInfo\":{\"lv\":3}}");
        assertEquals("3", last("allin_sdk_performance_expand").getString("lv"));
    }

    @Test
    public void crashReportsAreKeptOrSentAndParamsReachTheGame() throws Exception {
        send("Crash", "crashLogReport", "{\"crashType\":\"CRASHTYPE_U3D\",\"errorType\":\"NullReferenceException\",\"errorMessage\":\"boom\"}");
        // crashLogReport is kept in a shared preference under BUGLY_CRASH_CALLBACK rather than
        // logged. The missing stack is stored as "".
        JSONObject kept = new JSONObject(DataUtil.getSPValue(SDKReport.BUGLY_CRASH_CALLBACK));
        assertEquals("CRASHTYPE_U3D", kept.getString("crash_type"));
        assertEquals("boom", kept.getString("error_message"));
        assertEquals("", kept.getString("error_stack"));

        send("Crash", "reportCustomException", "{\"name\":\"LuaError\",\"reason\":\"bad arg\",\"userInfo\":{\"line\":12}}");
        Bundle custom = last(SDKReport.ALLIN_SDK_CUSTOM_EXCEPTION_INFO);
        assertEquals("LuaError", custom.getString("error_type"));
        assertEquals("bad arg", custom.getString("error_message"));
        // userInfo values are turned into strings inside the JSON stored as error_stack.
        assertEquals("{\"line\":\"12\"}", custom.getString("error_stack"));

        send("Crash", "registerCrashReportParamsListener", "{}");
        User user = new User();
        user.setGame_id("g-42");
        // After registration, new user info makes the SDK send OnCrashReportParamsCallback to the
        // game, with the game id as value.
        KwaiUserDispatcher.getInstance().handleUserInfo(user);
        String event = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertTrue(event, event.startsWith("AllinSDK onAllinRequest "));
        JSONObject request = new JSONObject(event.substring("AllinSDK onAllinRequest ".length())).getJSONObject("request");
        assertEquals("OnCrashReportParamsCallback", request.getString("function"));
        assertEquals("g-42", request.getJSONObject("data").getString("value"));
    }

    @Test
    public void cdnDownloadReportNamesStatusAndResource() {
        send("Report", "onCDNResourceDownloadReport", "{\"downloadId\":\"d1\",\"url\":\"http://cdn.example/a.png\",\"downloadStatus\":\"FAILED\","
                + "\"errorMsg\":\"timeout\",\"totalCost\":900,\"downloadResource\":\"IMAGE\",\"connectCost\":120,\"downloadCost\":780,\"downloadedSize\":40,\"expectedSize\":1024,\"retryCount\":2}");
        Bundle cdn = last(SDKReport.ALLIN_SDK_CDN_DOWNLOAD);
        assertEquals("d1", cdn.getString("downloadId"));
        assertEquals("FAILED", cdn.getString("downloadStatus"));
        assertEquals("IMAGE", cdn.getString("downloadResource"));
        assertEquals("120", cdn.getString("connectCost"));
        assertEquals("780", cdn.getString("downloadCost"));
        // expectedSize is reported as fileSize. Every number arrives as a string.
        assertEquals("1024", cdn.getString("fileSize"));
        assertEquals("2", cdn.getString("retryCount"));

        send("Report", "onCDNResourceDownloadReport", "{\"downloadStatus\":\"failed\",\"downloadResource\":\"mp4\"}");
        cdn = last(SDKReport.ALLIN_SDK_CDN_DOWNLOAD);
        // An unrecognised status falls back to DOWNLOADING, and an unrecognised resource to
        // "UNKOWN", spelled as the SDK writes it.
        assertEquals("DOWNLOADING", cdn.getString("downloadStatus"));
        assertEquals("UNKOWN", cdn.getString("downloadResource"));
    }

    @Test
    public void testSuiteOpensOnTheLastActivityOnlyWhenSupported() {
        final List<Context> shown = new ArrayList<>();
        // A one-element array, so the anonymous suite reads changes the test makes later.
        final boolean[] support = {false};
        ITestSuite before = TestSuiteManager.getInstance().getTestSuite();
        TestSuiteManager.getInstance().setTestSuite(new ITestSuite() {
            public void init(Context context) { }
            public boolean isSupport() { return support[0]; }
            public void loginStatusChange() { }
            // Returns the result of add, which is true, and records the context it was given.
            public boolean showTestSuite(Context context) { return shown.add(context); }
            public void dynamicCheck(JSONObject dynamicData) { }
            public boolean isDynamicChecking() { return false; }
        });
        try {
            // This is the most recently set-up activity, the one the suite is expected to open on.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            boolean mock = com.kwai.opensdk.allin.client.AllInSDKClient.isMock;
            send("TestSuite", "showTestSuite", "{}");
            // While isSupport is false, the suite is shown only when mock mode is on.
            assertEquals(mock, !shown.isEmpty());
            support[0] = true;
            shown.clear();
            send("TestSuite", "showTestSuite", "{}");
            // Once supported, the suite is shown on the last activity.
            assertSame(activity, shown.get(0));
        } finally {
            // The previous suite is restored even if an assertion fails.
            TestSuiteManager.getInstance().setTestSuite(before);
        }
    }
}
