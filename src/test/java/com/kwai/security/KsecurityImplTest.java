/*
 * Checks that KsecurityImpl, whether loaded through PluginsManager or created directly,
 * initialises the security SDK only after privacy consent. It then expects the SDK's security id
 * to be stored as the global id and a retention value to be posted on the event bus. setUp starts
 * a local GameServer, points the SDK at it and initialises GlobalData, and tearDown stops the
 * server. Work runs on worker threads and on the main looper, so the tests poll with await, which
 * sleeps and idles the looper between checks.
 */
package com.kwai.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.TextUtils;

import com.kuaishou.android.security.KSecurity;
import com.kwai.common.GlobalData;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.event.KwaiEventHandler;
import com.kwai.common.internal.event.event.RetentionReportEvent;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.utils.DataUtil;
import com.kwai.standin.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class KsecurityImplTest {
    private GameServer server;
    private Application app;

    public static class RetentionHandler extends KwaiEventHandler implements RetentionReportEvent {
        /**
         * -1 means no retention event has arrived yet. The field is volatile because the event can
         * be written on another thread than the one polling it.
         */
        volatile int retention = -1;

        @Override
        public void onReceiveRetention(int retention) {
            this.retention = retention;
        }
    }

    @Before
    public void setUp() {
        server = GameServer.start();
        GameServer.pointSdkAt(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        GlobalData.init(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls at most tries times, 50 ms apart, idling the main looper each time. It returns
     * silently on timeout, so callers assert afterwards; tries 100 is about 5 s of waiting.
     */
    private static void await(BooleanSupplier done, int tries) throws InterruptedException {
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void pluginListStartUpInitialisesKSecurityAfterConsentAndReportsRetention() throws Exception {
        // Consent is given before the plugins load, so their init is not held back waiting for
        // agreement.
        PermissionRemindManager.getInstance().setPrivacyAgreeState(true);
        RetentionHandler handler = new RetentionHandler();
        handler.register();

        // loadPlugins must come first, because onAppCreate and onAppStart dispatch to the loaded
        // instances; the assertNotNull shows that KsecurityImpl is among them.
        PluginsManager.getInstance().loadPlugins(app);
        assertNotNull(PluginsManager.getInstance().getPluginInstance(KsecurityImpl.class));
        PluginsManager.getInstance().onAppCreate(app);
        TaskDespatchManager.onAppStart();

        await(() -> !TextUtils.isEmpty(DataUtil.getGlobalId()), 100);
        // The gid is the id the security SDK derived at Initialize.
        assertEquals(KSecurity.getSecurityId(), DataUtil.getGlobalId());

        // 3 s after the gid the device report goes to the server; its retention reaches the event bus.
        // The gid is stored before the security callbacks (on a worker) schedule the report, so each
        // wait lets 3 s pass again.
        await(() -> {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            return handler.retention >= 0;
        }, 100);
        assertEquals(0, handler.retention);
        // Unregisters so that events raised in later tests do not reach this handler.
        handler.unRegister();
    }

    @Test
    public void withoutConsentInitWaitsForTheAgreement() throws Exception {
        PermissionRemindManager.getInstance().setPrivacyAgreeState(false);
        KsecurityImpl impl = new KsecurityImpl();
        impl.onAppCreate(app);
        impl.onAppStartMainProcess();
        // With a condition that is always false this is a fixed wait of about 1 s, to show that no
        // gid appears while consent is missing.
        await(() -> false, 20);
        assertTrue(TextUtils.isEmpty(DataUtil.getGlobalId()));

        // Granting the oversea privacy state is what releases the held init; the gid then appears
        // without any further call on impl.
        PermissionRemindManager.getInstance().setOverseaPrivacyState(app, true);
        await(() -> !TextUtils.isEmpty(DataUtil.getGlobalId()), 100);
        assertEquals(KSecurity.getSecurityId(), DataUtil.getGlobalId());
    }
}
