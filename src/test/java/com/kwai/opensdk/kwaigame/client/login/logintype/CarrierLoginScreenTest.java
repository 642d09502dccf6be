/*
 * Drives a carrier one-click login end to end under Robolectric. The local GameServer is given
 * operator credentials, and the SIM gets a number and mobile data. The game is started and the
 * dispatcher's login is called. The test then checks the masked number on the login screen and
 * taps the agreement and the one-click button. The listener writes every answer into one shared
 * buffer, which the final wait and assertion read.
 */
package com.kwai.opensdk.kwaigame.client.login.logintype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.kwai.common.mock.listenerwrapper.AllinUserListenerWrapper;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.account.AccountModel;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.view.AccountManagerViewTest;
import com.kwai.standin.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Carrier one-click login on the login screen, with a China Telecom SIM. */
@RunWith(RobolectricTestRunner.class)
public class CarrierLoginScreenTest {
    /**
     * A new server is started for each test instance, and tearDown stops it, so tests never share
     * one.
     */
    private final GameServer server = GameServer.start();

    @After
    public void tearDown() {
        // Ends the logged-in session before the server goes away, so the next test does not start
        // logged in.
        KwaiAPIFactory.onLogoff();
        server.stop();
    }

    @Test
    public void oneClickShowsTheMaskedNumberAndLogsIn() throws Exception {
        GameServer.pointSdkAt(server.baseUrl());
        Map<String, String> telecom = new HashMap<>();
        telecom.put("app_id", "ct-app");
        telecom.put("app_key", "ct-key");
        telecom.put("passport_app_id", "passport-app");
        // The server hands these telecom credentials out under the operator key "3".
        server.options.put("communication_operator", Collections.singletonMap("3", telecom));
        // Lets the SDK read the SIM state that is set on the shadowed TelephonyManager below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager sim = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
        sim.setSimOperator("46003");
        sim.setLine1Number("+86 133 1234 5678");
        sim.setDataEnabled(true);

        final Activity main = AccountManagerViewTest.startGame();
        // A synchronized buffer that stays empty until the first answer arrives; the wait after
        // the taps relies on that.
        final StringBuffer answers = new StringBuffer();
        KwaiUserDispatcher.getInstance().login(new AllinUserListenerWrapper(null) {
            @Override
            public void onSuccess(AccountModel account) {
                answers.append("success ").append(account.getSdkUserId()).append(';');
            }

            @Override
            public void onError(int code, String msg) {
                answers.append("error ").append(code).append(' ').append(msg).append(';');
            }
        }, false);
        // The id is looked up by name at run time because the view belongs to the SDK's resources.
        final int number = main.getResources().getIdentifier("phone_num_tv", "id", main.getPackageName());
        AccountManagerViewTest.waitFor(main, () -> main.findViewById(number) != null);
        // The 11-digit national number 13312345678 keeps its first three and last four digits: 133
        // + **** + 5678.
        assertEquals("133****5678", ((TextView) main.findViewById(number)).getText().toString());

        // The agreement is accepted first, and only then is the one-click button tapped.
        AccountManagerViewTest.click(main, "同意协议");
        AccountManagerViewTest.click(main, "本机号码一键登录");
        AccountManagerViewTest.waitFor(main, () -> answers.length() > 0);
        // Requires exactly one success carrying a 16-hex-digit SDK user id; an error entry or a
        // second answer breaks the match, and the buffer becomes the failure message.
        assertTrue(answers.toString(), answers.toString().matches("success [0-9a-f]{16};"));
    }
}
