/*
 * Robolectric tests for the HTTP client's request interfaces against a local GameServer. The SDK
 * is pointed at the server before each test, and the server is stopped after. Requests run two
 * ways: asynchronously through await, which subscribes and spins the main looper, and
 * synchronously through requestSync. The tests check parsed beans for listing and cancelling
 * devices, a passport request, and option parsing that keeps the raw JSON. They also check that
 * HTTP errors and a stopped server reach onFailure, while requestSync returns null.
 */
package com.kwai.common.internal.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.kwai.common.internal.config.OptionConfigRequest;
import com.kwai.common.login.bean.AuthDeviceResponse;
import com.kwai.common.login.bean.CancelAuthResponse;
import com.kwai.common.login.requests.AuthDeviceRequest;
import com.kwai.common.login.requests.CancelAuthRequest;
import com.kwai.common.mock.login.bean.PassportInfoBean;
import com.kwai.common.option.GlobalOptionBean;
import com.kwai.common.push.PushPassportRequest;
import com.kwai.standin.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KwaiHttpTest {
    private GameServer server;

    @Before
    public void setUp() {
        server = GameServer.start();
        GameServer.pointSdkAt(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Subscribes and runs the main looper until the answer (a bean or an Exception) arrives there. */
    private static <T> Object await(KwaiHttp.KwaiHttpDescriber<T> describer) throws InterruptedException {
        // A one-slot array lets the anonymous subscriber hand its result out.
        final Object[] got = new Object[1];
        describer.subscribe(new KwaiHttp.KwaiHttpSubscriber<T>() {
            @Override
            public void onResponse(T t) {
                // Both callbacks must arrive on the main looper.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                got[0] = t;
            }

            @Override
            public void onFailure(Exception e) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                got[0] = e;
            }
        });
        // Polls up to 500 times, 10 ms apart (about 5 s). A null return means nothing arrived,
        // though a null bean passed to onResponse would look the same.
        for (int i = 0; i < 500 && got[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return got[0];
    }

    @Test
    public void listsAndCancelsAuthorizedDevices() throws Exception {
        // Seeds two devices for "app 1", which are listed in the order they were added.
        server.authorizeDevice("app 1", "dev-a", "Pixel");
        server.authorizeDevice("app 1", "dev-b", "Tablet");

        AuthDeviceResponse list = (AuthDeviceResponse) await(KwaiHttp.ins().create(AuthDeviceRequest.class).getAuthDevices("app 1"));
        assertTrue(list.isSuccess());
        assertEquals(2, list.getData().size());
        assertEquals("Pixel", list.getData().get(0).getDevice_name());

        // POST whose query is formatted from the inPath parameters.
        CancelAuthResponse cancel = KwaiHttp.ins().create(CancelAuthRequest.class).cancelAuth("app 1", "dev-a").requestSync();
        // The first cancel returns 1 and echoes the device id; cancelling the same device again
        // gives 0.
        assertEquals(1, cancel.getResult());
        assertEquals("dev-a", cancel.getData());
        assertEquals(0, KwaiHttp.ins().create(CancelAuthRequest.class).cancelAuth("app 1", "dev-a").requestSync().getResult());

        list = KwaiHttp.ins().create(AuthDeviceRequest.class).getAuthDevices("app 1").requestSync();
        assertEquals(1, list.getData().size());
        assertEquals("dev-b", list.getData().get(0).getDevice_id());
    }

    @Test
    public void cookiesReachTheServer() throws Exception {
        PassportInfoBean passport = (PassportInfoBean) await(KwaiHttp.ins().create(PushPassportRequest.class).requestPassportInfo("g42", "tok", "app1"));
        assertTrue(passport.isSuccess());
        assertEquals("g42", passport.getUid());
        assertEquals(32, passport.getService_token().length());
    }

    @Test
    public void beanGetsItsSerializedNamesAndRawJson() {
        // Adds an operator entry keyed "1", from which the bean's operatorOne is filled.
        server.options.put("communication_operator", Collections.singletonMap("1", Collections.singletonMap("app_id", "op-app")));
        GlobalOptionBean options = KwaiHttp.ins().create(OptionConfigRequest.class).requestOptions("app1", "kwai", "2.4.8").requestSync();
        assertTrue(options.isSuccess() && options.isPrivacy_remind());
        assertEquals("op-app", options.getCommunication_operator().getOperatorOne().getApp_id());
        // getJson keeps the reply's raw text alongside the parsed fields.
        assertTrue(options.getJson().contains("\"communication_operator\""));
    }

    @Test
    public void failuresReachOnFailure() throws Exception {
        // Non-2xx: the hosts point at a path the server does not know.
        GameServer.pointSdkAt(server.baseUrl() + "/nowhere");
        Exception notFound = (Exception) await(KwaiHttp.ins().create(AuthDeviceRequest.class).getAuthDevices("app1"));
        // The 404 status shows in the exception message.
        assertTrue(notFound.getMessage(), notFound.getMessage().contains("404"));
        // Server down.
        GameServer.pointSdkAt(server.baseUrl());
        server.stop();
        // With the server stopped the connection fails: the async path gives an exception with a
        // message, and requestSync returns null instead of throwing.
        assertNotNull(((Exception) await(KwaiHttp.ins().create(AuthDeviceRequest.class).getAuthDevices("app1"))).getMessage());
        assertNull(KwaiHttp.ins().create(AuthDeviceRequest.class).getAuthDevices("app1").requestSync());
    }
}
