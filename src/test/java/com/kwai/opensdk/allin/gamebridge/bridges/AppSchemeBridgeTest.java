/*
 * Drives the App and Scheme bridges through AllinBridge.sendRequest with hand-built JSON
 * envelopes, then checks both the returned strings and the messages posted to
 * UnityPlayer.messages. setUp sets the static scheme state of AllInSchemeClient to null by
 * reflection and empties the message log. Each test therefore starts with no scheme list, no held
 * intent and no held listener. A scheme delivery is read back as the newest onSchemeCallback
 * request in the log. Lifecycle forwarding is read back through a listener added to GlobalData.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.GlobalData;
import com.kwai.game.MainActivity;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppSchemeBridgeTest {

    @Before
    public void setUp() throws Exception {
        // The bridges and the listener added later reach the application through GlobalData, so it
        // is set up first.
        GlobalData.init(RuntimeEnvironment.getApplication());
        // A fresh start: no scheme list from an earlier test in this JVM.
        for (String field : new String[] {"sSchemeList", "sPendingIntent", "sPendingListener"}) {
            // The fields are static, so set is called with a null target; a renamed field makes
            // getDeclaredField throw and fails setUp instead of leaving old state behind.
            java.lang.reflect.Field f = com.kwai.opensdk.AllInSchemeClient.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
        // The message log is static and shared, so clearing it means lastSchemeModel can only find
        // callbacks made in this test.
        UnityPlayer.messages.clear();
    }

    /**
     * The data text is pasted in raw and must already be valid JSON, such as "{}". With returnType
     * 0 the tests compare the returned string directly; with 2 they ignore it and check side
     * effects.
     */
    private static String send(String router, String function, String data, int returnType) {
        return AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"s2\"},\"request\":{\"router\":\""
                + router + "\",\"function\":\"" + function + "\",\"data\":" + data + "},\"returnType\":" + returnType + "}");
    }

    @Test
    public void isSupportFunctionLooksAtTheBridge() {
        // isSupportFunction answers whether the named router exposes the named function as a
        // command.
        assertEquals("true", send("App", "isSupportFunction", "{\"router\":\"Scheme\",\"function\":\"initSchemeList\"}", 0));
        // a Callback command: (data, whole request)
        assertEquals("true", send("App", "isSupportFunction", "{\"router\":\"Share\",\"function\":\"share\"}", 0));
        // parseScheme takes an Intent: not a command
        assertEquals("false", send("App", "isSupportFunction", "{\"router\":\"Scheme\",\"function\":\"parseScheme\"}", 0));
        // An unknown router gives "false" rather than an error.
        assertEquals("false", send("App", "isSupportFunction", "{\"router\":\"NoSuchRouter\",\"function\":\"initSchemeList\"}", 0));
    }

    @Test
    public void activityResultReachesTheSdk() {
        // Both callbacks append to one list, so the final assert checks their order as well as
        // their content.
        final List<String> seen = new ArrayList<>();
        GlobalData.addActivityLifeCycleListener(new ActivityLifeCycleListenerImpl() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                // For the request below this builds "7/-1/com.example.DONE/v", reading the String
                // extra "k".
                seen.add(requestCode + "/" + resultCode + "/" + data.getAction() + "/" + data.getStringExtra("k"));
            }

            @Override
            public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
                seen.add(requestCode + "/" + permissions[0] + "=" + grantResults[0]);
            }
        });
        String uri = "#action(com.example.DONE)extras(Sk=v)";   // the old intent URI form getIntentOld reads
        // JSONObject.quote turns the URI into a JSON string literal, so its '#' and parentheses
        // pass through the envelope unchanged.
        send("App", "onActivityResult", "{\"requestCode\":7,\"resultCode\":-1,\"activity\":\"X\",\"intentUri\":"
                + JSONObject.quote(uri) + "}", 2);
        send("App", "onRequestPermissionsResult", "{\"requestCode\":9,\"activity\":\"X\",\"permissions\":[\"android.permission.CAMERA\"],\"grantResults\":[-1]}", 2);
        // Idling runs any work the bridge posted to the main looper before the list is checked.
        ShadowLooper.idleMainLooper();
        assertEquals("[7/-1/com.example.DONE/v, 9/android.permission.CAMERA=-1]", seen.toString());
    }

    private static JSONObject lastSchemeModel() throws Exception {
        // Scans from newest to oldest, so a later callback wins over an earlier one; null means
        // nothing was delivered, which the tests assert directly.
        for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
            String m = UnityPlayer.messages.get(i);
            // The match is only a substring, so the router assert below confirms that the hit
            // really is a Scheme request.
            if (m.startsWith("AllinSDK onAllinRequest ") && m.contains("onSchemeCallback")) {
                JSONObject request = new JSONObject(m.substring("AllinSDK onAllinRequest ".length())).getJSONObject("request");
                assertEquals("Scheme", request.getString("router"));
                return request.getJSONObject("data").getJSONObject("schemeModel");
            }
        }
        return null;
    }

    /** A link given to MainActivity at start waits for initSchemeList; later links come as new intents. */
    @Test
    public void listedSchemeIntentReachesTheGame() throws Exception {
        // The activity is only created while no scheme list exists yet, so the assert below
        // expects the link to be held rather than delivered.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mygame://invite?room=42&from=qq"))).create();
        assertNull(lastSchemeModel());

        // The list holds an empty entry and the call still returns "true". Registering the list
        // releases the held link, split into path "invite", scheme "mygame" and query params
        // room=42 and from.
        assertEquals("true", send("Scheme", "initSchemeList", "{\"schemeList\":[\"mygame\",\"\"]}", 0));
        JSONObject model = lastSchemeModel();
        assertEquals("invite", model.getString("path"));
        assertEquals("mygame", model.getString("scheme"));
        assertEquals("42", model.getJSONObject("params").getString("room"));
        assertEquals("qq", model.getJSONObject("params").getString("from"));

        // Clearing the log means the next lookups see only the new intents.
        UnityPlayer.messages.clear();
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("other://invite?room=1")));
        main.newIntent(new Intent(Intent.ACTION_MAIN));
        // A scheme missing from the list and an intent with no data both produce no callback.
        assertNull(lastSchemeModel());
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mygame://shop")));
        model = lastSchemeModel();
        assertEquals("shop", model.getString("path"));
        // A link with no query string still gets a params object, with zero keys.
        assertEquals(0, model.getJSONObject("params").length());

        // A request without schemeList returns "false".
        assertEquals("false", send("Scheme", "initSchemeList", "{}", 0));
    }
}
