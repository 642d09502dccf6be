/*
 * Checks that game calls through AllinBridge reach the log plugins: game log lines and crashes
 * reach Bugly, Report calls reach Kanas and SensorsData, and AppsFlyer events reach any ILog
 * registered with LogImpl. setUp marks privacy as agreed, loads the plugins and starts three log
 * plugins through LogImpl.onAppCreate. Each test sends a request with returnType 2, idles the main
 * looper, then reads the records exposed by CrashReport, BuglyLog, Kanas, SensorsDataAPI or its
 * own listener.
 */
package com.kwai.sdk.allin.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.ILog;
import com.kwai.common.internal.log.LogImpl;
import com.kwai.common.internal.report.IReportData;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.kanas.Kanas;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.sdk.allin.sensorsdata.SensorsDataImpl;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The log plugins created at app start, reached by the game's log, report, crash and AppsFlyer calls. */
@RunWith(RobolectricTestRunner.class)
public class LogPluginsTest {

    @Before
    public void setUp() {
        // A start after the privacy agreement of an earlier run: the plugin list's log plugins
        // start as the app start starts them (the other plugins are left out).
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.init(app);
        // Consent is set before the plugins start, so reports are not dropped for lack of
        // agreement.
        PermissionRemindManager.getInstance().setPrivacyAgreeState(true);
        PluginsManager.getInstance().loadPlugins(app);
        // Each instance comes from PluginsManager, so LogImpl dispatches to the same objects the
        // plugin list holds.
        for (Class<? extends ILog> log : Arrays.asList(BlogImpl.class, KLogImpl.class, SensorsDataImpl.class)) {
            LogImpl.getInstance().onAppCreate(app, PluginsManager.getInstance().getPluginInstance(log));
        }
        // Runs whatever the plugins posted to the main looper while starting.
        ShadowLooper.idleMainLooper();
    }

    private static void send(String router, String function, String data) {
        // The returned string is ignored; results are read from the records after the looper is
        // idled.
        AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"s-" + function + "\"},\"request\":{\"router\":\""
                + router + "\",\"function\":\"" + function + "\",\"data\":" + data + "},\"returnType\":2}");
        ShadowLooper.idleMainLooper();
    }

    private static <T> T last(List<T> list) {
        // Throws on an empty list, so a test fails when nothing was recorded.
        return list.get(list.size() - 1);
    }

    @Test
    public void gameLogLinesGoWithCrashReports() {
        // setUp must already have initialized Bugly with debug off and upload on.
        assertTrue(CrashReport.records().toString(), CrashReport.records().contains("init YOUR_BUGLY_APP_ID debug=false upload=true"));
        send("Launcher", "log", "{\"level\":2,\"message\":\"boss fight lagging\"}");
        // Level 2 arrives as a line prefixed with W.
        assertEquals("W boss fight lagging", last(BuglyLog.lines()));
    }

    @Test
    public void reportReachesKanasAndSensorsDataButNotWithBadParams() throws Exception {
        send("Report", "report", "{\"reportAction\":\"boss-kill\",\"reportParam\":\"{\\\"lv\\\":3}\"}");
        String kanas = last(Kanas.get().events());
        assertTrue(kanas, kanas.startsWith("task boss-kill {"));
        // The value is the string "3" because KanasManager stores every param with String.valueOf.
        assertTrue(kanas, kanas.contains("\"lv\":\"3\""));
        JSONObject tracked = last(SensorsDataAPI.sharedInstance().tracked());
        // SensorsData gets the action with its hyphen turned into an underscore, plus
        // allin_sdk_name in the properties.
        assertEquals("boss_kill", tracked.getString("event"));
        assertEquals("3", tracked.getJSONObject("properties").getString("lv"));
        assertEquals("allin", tracked.getJSONObject("properties").getString("allin_sdk_name"));

        int kanasCount = Kanas.get().events().size();
        int sensorsCount = SensorsDataAPI.sharedInstance().tracked().size();
        // A reportParam that is not JSON adds nothing to either log; counts are taken first so the
        // check is exact.
        send("Report", "report", "{\"reportAction\":\"boss-kill\",\"reportParam\":\"lv=3\"}");
        assertEquals(kanasCount, Kanas.get().events().size());
        assertEquals(sensorsCount, SensorsDataAPI.sharedInstance().tracked().size());

        // A custom record, a name and its message, is a statistics event and not a task.
        SDKReport.reportCustom("boss-timeout", "wave 3");
        assertEquals("stat boss-timeout wave 3", last(Kanas.get().events()));
    }

    @Test
    public void customExceptionIsPostedToTheCrashReporter() {
        send("Crash", "reportCustomException", "{\"name\":\"LuaError\",\"reason\":\"bad arg\",\"userInfo\":{\"line\":12}}");
        String posted = last(CrashReport.records());
        // Name and message come first under bracketed labels, with the userInfo map later in the
        // record.
        assertTrue(posted, posted.startsWith("caught [errorName]:LuaError\n[errorMessage]:bad arg\n"));
        assertTrue(posted, posted.contains("[map:{line=12}]"));
    }

    @Test
    public void appsFlyerEventsReachTheLogPluginsWithTheirValues() {
        final List<String> custom = new ArrayList<>();
        // Records only logCustom calls, as "event params"; the other two methods do nothing.
        LogImpl.getInstance().registerLog(new ILog() {
            @Override
            public void report(IReportData reportData) {
            }

            @Override
            public void reportExtraData(ReportModel reportModel) {
            }

            @Override
            public void logCustom(String event, Map<String, String> params) {
                custom.add(event + " " + params);
            }
        });
        send("AppsFlyer", "reportCustomEvent", "{\"eventId\":\"tutorial_done\",\"exParams\":{\"step\":5}}");
        assertEquals("tutorial_done {step=5}", last(custom));
        // reportPay arrives as the custom event game_pay carrying the amount.
        send("AppsFlyer", "reportPay", "{\"amount\":600}");
        assertEquals("game_pay {amount=600}", last(custom));
        // Without exParams the params map is empty, printed as {}, not null.
        send("AppsFlyer", "reportCustomEvent", "{\"eventId\":\"level_up\"}");
        assertEquals("level_up {}", last(custom));
    }
}
