/*
 * Drives the Share router of AllinBridge with the JSON requests the game sends, checks the
 * canShare answers and the error each share posts back to Unity, and follows the activity each
 * platform starts. setUp builds MainActivity, sends one init that lists the WX, QQ and WB keys,
 * and writes a 300x200 PNG into the cache dir for the web and picture models to point at. The
 * platform SDK classes expose static userAnswer fields that the tests switch to cancel or fail.
 * tearDown puts all three back to the confirming answer so no test carries its choice into the
 * next.
 */
package com.kwai.sdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.kwai.common.plugins.PluginsManager;
import com.kwai.game.MainActivity;
import com.kwai.game.UnityHostExample;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.sdk.share.platform.QQProxy;
import com.kwai.sdk.share.platform.WBShare;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** Share.init/canShare/share as the game sends them, through the WeChat, QQ and Weibo stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ShareBridgeTest {

    private File image;

    @Before
    public void setUp() throws Exception {
        // These are static, so they are reset here before setup() runs the activity start-up that
        // reads them; otherwise a value left by an earlier test would carry over.
        AllInSDKClient.isMock = false;
        PluginsManager.getInstance().setDefaultPluginCreator(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Drops whatever the activity's start-up posted to Unity, so later scans only see answers
        // to this test's requests.
        UnityPlayer.messages.clear();
        // The init reply (returnType 2) is not checked. The QQ entry carries an Id besides its
        // key, and the WB entry carries a redirect URL and a scope.
        send("init", "{\"paramList\":[{\"Channel\":\"WX\",\"Key\":\"wx123\"},{\"Channel\":\"QQ\",\"Id\":\"1101\",\"Key\":\"qk\"},"
                + "{\"Channel\":\"WB\",\"Key\":\"wb9\",\"Direct\":\"https://wb.example/cb\",\"Scope\":\"all\"}]}", 2);
        image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        // try-with-resources closes the stream, so the PNG is complete on disk before any share
        // reads it.
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() {
        // The QQ and Weibo tests switch these static answers to cancel or fail; restoring the
        // confirming answer keeps later tests from inheriting that choice.
        WXAPIFactory.userAnswer = BaseResp.ErrCode.ERR_OK;
        Tencent.userAnswer = Tencent.ANSWER_CONFIRM;
        WbShareHandler.userAnswer = WbShareHandler.ANSWER_SHARE;
    }

    /**
     * Builds the envelope that sendRequest parses: sessionId is "s-" plus the function name, and
     * data is spliced in raw, so it must already be JSON text. The tests read canShare (returnType
     * 0) from the returned String and share (returnType 1) from a later Unity message.
     */
    private static String send(String function, String data, int returnType) {
        return AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"s-" + function + "\"},\"request\":{\"router\":\"Share\",\"function\":\""
                + function + "\",\"data\":" + data + "},\"returnType\":" + returnType + "}");
    }

    private static void share(int platform, String model) {
        // Clears the messages first so shareError finds this share's answer and not one left by an
        // earlier call, then idles the looper so that work posted to the main thread runs.
        UnityPlayer.messages.clear();
        send("share", "{\"sharePlatform\":" + platform + ",\"model\":" + model + "}", 1);
        ShadowLooper.idleMainLooper();
    }

    private String web() {
        // Web-page model, shareType 1: title, content and url, plus a thumbnail given as a plain
        // file path.
        return "{\"shareType\":1,\"title\":\"Come play\",\"content\":\"A round\",\"url\":\"https://game.example/i\",\"image\":\"" + image.getPath() + "\"}";
    }

    private String picture() {
        return "{\"shareType\":2,\"image\":\"file://" + image.getPath() + "\"}";
    }

    /** The share's answer to the game: null on success, else the error {code, msg}. */
    private static JSONObject shareError() throws Exception {
        // Idles once more so that answers queued after share() returned are in the list before it
        // is scanned.
        ShadowLooper.idleMainLooper();
        // Scans a snapshot array. The first onAllinResponse whose text holds the share function is
        // the answer. Its response.error is JSON null on success, so the method returns null;
        // otherwise it returns the {code, msg} object.
        for (String m : UnityPlayer.messages.toArray(new String[0])) {
            if (m.startsWith("AllinSDK onAllinResponse ") && m.contains("\"function\":\"share\"")) {
                JSONObject response = new JSONObject(m.substring("AllinSDK onAllinResponse ".length())).getJSONObject("response");
                return response.isNull("error") ? null : response.getJSONObject("error");
            }
        }
        // No share answer was posted; the whole message list goes into the failure text to show
        // what arrived instead.
        throw new AssertionError("no share answer in " + UnityPlayer.messages);
    }

    /** The share activity the SDK started, run as Android would run it. */
    private static <T extends Activity> T launched(Class<T> type) {
        // Takes the next started intent from the application shadow and checks that it targets the
        // expected class. It then builds that activity with the same intent so its onCreate
        // handles the share, and idles so its answer reaches Unity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void weChatSharesWebPageAndImageToSessionAndTimeline() throws Exception {
        // Before the WeChat package is installed, canShare answers "false" and a share comes back
        // with 6004; after install(), canShare for platform 2 answers "true".
        assertEquals("false", send("canShare", "{\"sharePlatform\":1}", 0));
        share(1, web());
        assertEquals(6004, shareError().getInt("code"));

        UnityHostExample.install("com.tencent.mm", "9.0.1", 0x27000000);
        assertEquals("true", send("canShare", "{\"sharePlatform\":2}", 0));
        share(1, web());
        assertEquals(null, shareError());
        // A successful WeChat share leaves a started intent to WXEntryActivity. Its answer was
        // already read above without building that activity, unlike the QQ and Weibo flows.
        Intent toEntry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.kwai.allin.base.wx.WXEntryActivity", toEntry.getComponent().getClassName());

        // Platform 2, the other WeChat target, with the picture model; this share is also expected
        // to succeed.
        share(2, picture());
        assertEquals(null, shareError());
    }

    @Test
    public void qqSharesWebPageAndImageAndReportsCancelAndError() throws Exception {
        UnityHostExample.install("com.tencent.mobileqq", "9.0.1", 800);
        assertEquals("true", send("canShare", "{\"sharePlatform\":3}", 0));
        share(3, web());
        // QQ shares run through QQProxy, so the answer is read only after the proxy has run, and
        // the proxy is finishing once it has answered.
        QQProxy proxy = launched(QQProxy.class);
        assertEquals(null, shareError());
        assertTrue(proxy.isFinishing());

        share(4, picture());
        launched(QQProxy.class);
        assertEquals(null, shareError());

        // When the simulated user cancels, the QQ answer is 6002.
        Tencent.userAnswer = Tencent.ANSWER_CANCEL;
        share(3, picture());
        launched(QQProxy.class);
        assertEquals(6002, shareError().getInt("code"));

        // QQ refuses an image it cannot read.
        Tencent.userAnswer = Tencent.ANSWER_CONFIRM;
        share(3, "{\"shareType\":2,\"image\":\"/no/such.png\"}");
        launched(QQProxy.class);
        JSONObject error = shareError();
        assertEquals(6003, error.getInt("code"));
        // The msg is "fail" immediately followed by the reason, with no separator, as the prefix
        // check shows.
        assertTrue(error.getString("msg"), error.getString("msg").startsWith("failimage not readable"));
    }

    @Test
    public void weiboSharesAndReportsItsFailure() throws Exception {
        // Without the Weibo package installed, a Weibo share answers 6004, the same code WeChat
        // gives before install.
        share(5, web());
        assertEquals(6004, shareError().getInt("code"));

        UnityHostExample.install("com.sina.weibo", "9.0.1", 3000);
        share(5, web());
        launched(WBShare.class);
        assertEquals(null, shareError());

        // ANSWER_FAIL yields 6001, a code distinct from the cancel code 6002 seen for QQ.
        WbShareHandler.userAnswer = WbShareHandler.ANSWER_FAIL;
        share(5, picture());
        launched(WBShare.class);
        assertEquals(6001, shareError().getInt("code"));
    }

    @Test
    public void badModelIsADataError() throws Exception {
        UnityHostExample.install("com.tencent.mm", "9.0.1", 0x27000000);
        // An unknown shareType (7) and a picture share with an empty image path both come back as
        // 6003, the same code as the unreadable QQ image.
        share(1, "{\"shareType\":7,\"url\":\"https://game.example/i\"}");
        assertEquals(6003, shareError().getInt("code"));
        share(2, "{\"shareType\":2,\"image\":\"\"}");
        assertEquals(6003, shareError().getInt("code"));
    }
}
