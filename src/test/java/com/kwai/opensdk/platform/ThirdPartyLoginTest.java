/*
 * Starts QQ, WeChat and TapTap login the way the login screen does, through
 * PlatformManager.execute. It then plays the platform's answer and reads the single line that the
 * ILoginResponse writes into outcome. Whether a platform is supported depends on its package being
 * installed through UnityHostExample.install, and for QQ also on that package's version. Each
 * platform's static userAnswer picks success, cancel or error, and tearDown puts all three back to
 * success.
 */
package com.kwai.opensdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kwai.allin.base.wx.WXEntryActivity;
import com.kwai.common.GlobalData;
import com.kwai.game.UnityHostExample;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.login.qq.QQSSOActivity;
import com.kwai.opensdk.login.wx.WeChatSSOActivity;
import com.taptap.sdk.TapLoginHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


/** QQ, WeChat and TapTap login as the login screen starts it (PlatformManager.execute), through the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    /**
     * The activity passed to every request, standing in for the login screen.
     */
    private Activity screen;
    /**
     * Holds exactly one outcome line, because login empties it before each call.
     */
    private final StringBuilder outcome = new StringBuilder();

    @Before
    public void setUp() {
        GlobalData.init(RuntimeEnvironment.getApplication());
        // GlobalData is set up first, then PlatformManager is initialised with the application.
        PlatformManager.getInstance().init(RuntimeEnvironment.getApplication());
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The answers are static and would otherwise carry into the next test.
        WXAPIFactory.userAnswer = BaseResp.ErrCode.ERR_OK;
        Tencent.userAnswer = Tencent.ANSWER_CONFIRM;
        TapLoginHelper.userAnswer = TapLoginHelper.ANSWER_AUTHORIZE;
    }

    /**
     * Returns what execute returns. In the WeChat test it is false when the platform is
     * unsupported, and the failure is then already reported.
     */
    private boolean login(KwaiLoginType type) {
        outcome.setLength(0);
        ThirdLoginRequest request = new ThirdLoginRequest(type);
        request.setActivity(screen);
        return PlatformManager.getInstance().execute(request, new ILoginResponse() {
            @Override
            public void onCancel(String channel) {
                outcome.append("cancel ").append(channel);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                outcome.append("failed ").append(errorCode);
            }

            @Override
            public void onSuccess(String channel, Bundle bundle) {
                outcome.append("success ").append(channel);
                // The keys are sorted, so the line's order does not depend on the Bundle, e.g.
                // "access_token=... openid=...".
                for (String key : new java.util.TreeSet<>(bundle.keySet())) {
                    outcome.append(' ').append(key).append('=').append(bundle.getString(key));
                }
            }
        });
    }

    /** The activity last started, run as Android runs it. */
    private <T extends Activity> T run(Class<T> type) {
        // Pops the Intent from the application's shadow; null means execute started no activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs tasks the activity posted while starting, so answers given at once are already
        // delivered.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** WeChatSSOActivity asks WeChat after 500 ms; WeChat answers by starting WXEntryActivity. */
    private void weChatAnswers() {
        WeChatSSOActivity sso = run(WeChatSSOActivity.class);
        // Moves the main looper's clock past the delay so the posted WeChat request runs.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        WXEntryActivity entry = run(WXEntryActivity.class);
        assertTrue(entry.isFinishing());
        // Both the WeChat entry activity and the SSO activity finish once the answer is handled.
        assertTrue(sso.isFinishing());
    }

    @Test
    public void weChatLoginGivesTheAuthCodeAndItsCancelIsTheScreensCancel() {
        // Without WeChat installed: unsupported, execute returns false and the failure code is
        // -4001.
        assertFalse(PlatformManager.getInstance().isSupport(KwaiLoginType.WEIXIN, screen));
        assertFalse(login(KwaiLoginType.WEIXIN));
        assertEquals("failed -4001", outcome.toString());

        UnityHostExample.install("com.tencent.mm", "8.0.40", 0);
        assertTrue(PlatformManager.getInstance().isSupport(KwaiLoginType.WEIXIN, screen));
        assertTrue(login(KwaiLoginType.WEIXIN));
        weChatAnswers();
        // The auth code carries a hex suffix, checked only by pattern.
        assertTrue(outcome.toString(), outcome.toString().matches("success wechat auth_code=wxcode-[0-9a-f]+"));

        WXAPIFactory.userAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;
        login(KwaiLoginType.WEIXIN);
        weChatAnswers();
        assertEquals("cancel wechat", outcome.toString());

        WXAPIFactory.userAnswer = BaseResp.ErrCode.ERR_SENT_FAILED;
        login(KwaiLoginType.WEIXIN);
        weChatAnswers();
        // A failed send is passed on as a failure with code -3.
        assertEquals("failed -3", outcome.toString());
    }

    @Test
    public void qqLoginGivesTokenAndOpenIdAndReportsCancelAndError() {
        // Installing again replaces the version: 4.0.9 is not supported, 8.9.2 is.
        UnityHostExample.install("com.tencent.mobileqq", "4.0.9", 0);
        assertFalse(PlatformManager.getInstance().isSupport(KwaiLoginType.QQ, screen));
        UnityHostExample.install("com.tencent.mobileqq", "8.9.2", 0);
        assertTrue(PlatformManager.getInstance().isSupport(KwaiLoginType.QQ, screen));

        assertTrue(login(KwaiLoginType.QQ));
        QQSSOActivity sso = run(QQSSOActivity.class);
        // QQ answers while its SSO activity starts, so the outcome is already set when run
        // returns.
        assertTrue(outcome.toString(), outcome.toString().matches("success qq access_token=qqtoken-[0-9a-f]+ openid=[0-9A-F]+"));
        assertTrue(sso.isFinishing());

        Tencent.userAnswer = Tencent.ANSWER_CANCEL;
        login(KwaiLoginType.QQ);
        run(QQSSOActivity.class);
        assertEquals("cancel qq", outcome.toString());

        Tencent.userAnswer = Tencent.ANSWER_ERROR;
        login(KwaiLoginType.QQ);
        run(QQSSOActivity.class);
        // A QQ error is reported as a failure with code -4.
        assertEquals("failed -4", outcome.toString());
    }

    @Test
    public void tapTapLoginIsLoadedByNameAndGivesTokenAndOpenId() {
        // TapTap follows the same rule: unsupported until its package is installed.
        assertFalse(PlatformManager.getInstance().isSupport(KwaiLoginType.TapTap, screen));
        UnityHostExample.install("com.taptap", "2.60.0", 0);
        assertTrue(PlatformManager.getInstance().isSupport(KwaiLoginType.TapTap, screen));

        assertTrue(login(KwaiLoginType.TapTap));
        // No activity is launched for TapTap; idling the main looper delivers its answer.
        ShadowLooper.idleMainLooper();
        assertTrue(outcome.toString(), outcome.toString().matches("success taptap access_token=taptoken-[0-9a-f]+ user_id=tap-[0-9a-f]+"));

        TapLoginHelper.userAnswer = TapLoginHelper.ANSWER_CANCEL;
        login(KwaiLoginType.TapTap);
        ShadowLooper.idleMainLooper();
        assertEquals("cancel taptap", outcome.toString());
    }
}
