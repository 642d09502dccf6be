/*
 * Opens the SDK test suite on the last activity that ActivityLifeCycleManager tracked, whenever
 * the game asks. The incoming param object is not read.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import org.json.JSONObject;

public class TestSuiteBridge extends BaseBridge {

    private String TAG = TestSuiteBridge.class.getSimpleName();

    private static TestSuiteBridge INSTANCE = new TestSuiteBridge();

    private TestSuiteBridge() {
    }

    public static TestSuiteBridge getInstance() {
        return INSTANCE;
    }

    public void showTestSuite(JSONObject param) {
        Flog.d(TAG, "showTestSuite");
        AllInSDKClient.showTestSuite(ActivityLifeCycleManager.getInstance().getLastActivity());
    }

}
