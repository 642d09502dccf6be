/*
 * Calls BlackTagLoginModel.phoneQuickLogin against the local GameServer. A token that Carriers
 * issues for a number is exchanged for login tickets. The same token is then refused, and a fresh
 * token for the same number yields the same user id. setUp saves a global config whose
 * passport_sid "game.api" prefixes the ticket keys read in the test. login turns the asynchronous
 * subscriber into a blocking call by polling the main looper.
 */
package com.kwai.opensdk.kwaigame.client.login.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.kwaigame.client.login.requests.bean.BlackTagPhoneQuickLoginResult;
import com.kwai.standin.Carriers;
import com.kwai.standin.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The carrier's one-click token is exchanged at the passport for the account of that number. */
@RunWith(RobolectricTestRunner.class)
public class BlackTagLoginModelTest {
    private GameServer server;

    @Before
    public void setUp() {
        GlobalData.init(RuntimeEnvironment.getApplication());
        server = GameServer.start();
        GameServer.pointSdkAt(server.baseUrl());
        DataUtil.saveGlobalConfig("{\"passport_sid\":\"game.api\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static BlackTagPhoneQuickLoginResult login(String accessCode) throws Exception {
        // One-element array so the anonymous subscriber can store its result; null means no
        // response yet.
        final BlackTagPhoneQuickLoginResult[] result = {null};
        BlackTagLoginModel.getInstance().phoneQuickLogin("passport-app", 3, "gw", accessCode)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<BlackTagPhoneQuickLoginResult>() {
                    @Override
                    public void onResponse(BlackTagPhoneQuickLoginResult r) {
                        result[0] = r;
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A failure throws inside the callback rather than being recorded, so a
                        // transport error fails the test instead of leaving a null result.
                        throw new AssertionError(e);
                    }
                });
        // Up to 100 rounds of 50 ms; on timeout it returns null and the caller's next call on it
        // fails.
        for (int i = 0; i < 100 && result[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return result[0];
    }

    @Test
    public void carrierTokenLogsInTheNumbersAccountOnce() throws Exception {
        String code = Carriers.issue("ct-app", "13312345678");
        BlackTagPhoneQuickLoginResult first = login(code);
        assertTrue(first.getJson(), first.isSuccess());
        JSONObject json = new JSONObject(first.getJson());
        // Ticket keys are built from the passport_sid: "game.api" + "_st" and "game.api" + ".at".
        assertTrue(json.getString("game.api_st").startsWith("st-") && json.getString("game.api.at").startsWith("at-"));

        // The token is used up; a new one for the same number reaches the same account.
        assertFalse(login(code).isSuccess());
        assertEquals(first.getUserId(), login(Carriers.issue("ct-app", "13312345678")).getUserId());
    }
}
