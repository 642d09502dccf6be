/*
 * A singleton facade that forwards each ITestSuite call to an implementation loaded by reflection
 * when the manager is first created. If that class cannot be loaded or cast, the delegate stays
 * null. Each method then does nothing, and those returning a value return false. setTestSuite can
 * replace or clear the delegate at any time, and later calls use whatever it holds.
 */
package com.kwai.common.testsuite;

import android.content.Context;

import com.kwai.common.internal.log.Flog;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import org.json.JSONObject;

public class TestSuiteManager implements ITestSuite {

    private static final String TAG = "TestSuiteManager";
    /**
     * Loaded by name in the constructor. When this class is absent at runtime, mTestSuite stays
     * null instead of the load failing.
     */
    private static final String TEST_SUIT_CLASS = "com.kwai.allin.testsuite.TestSuiteImpl";
    private ITestSuite mTestSuite;
    private volatile static TestSuiteManager instance;

    /**
     * Double-checked locking: the volatile field makes a fully constructed instance visible to
     * threads that skip the lock.
     */
    public static TestSuiteManager getInstance() {
        if (instance == null) {
            synchronized (TestSuiteManager.class) {
                if (instance == null) {
                    instance = new TestSuiteManager();
                }
            }
        }
        return instance;
    }

    private TestSuiteManager() {
        try {
            // Requires an accessible no-arg constructor. Any Throwable, including a missing class
            // or a failed cast, is caught and only logged.
            mTestSuite = (ITestSuite)Class.forName(TEST_SUIT_CLASS).newInstance();
            Flog.d(TAG,"test suit init...");
        }catch (Throwable throwable) {
            Flog.e(TAG,"init crash log error:"+TEST_SUIT_CLASS);
            throwable.printStackTrace();
        }
    }

    @Override
    public void dynamicCheck(JSONObject dynamicData) {
        if (this.mTestSuite != null) {
            this.mTestSuite.dynamicCheck(dynamicData);
        }
    }

    public ITestSuite getTestSuite() {
        return mTestSuite;
    }

    @Override
    public void init(Context context) {
        if (this.mTestSuite != null) {
            this.mTestSuite.init(context);
        }
    }

    @Override
    public boolean isDynamicChecking() {
        Flog.d(TAG, "isDynamicChecking");
        if (this.mTestSuite != null) {
            return this.mTestSuite.isDynamicChecking();
        }
        return false;
    }

    @Override
    public boolean isSupport() {
        Flog.d(TAG, "isSupport");
        if (mTestSuite == null) {
            return false;
        }
        return mTestSuite.isSupport();

    }

    @Override
    public void loginStatusChange() {
        if (this.mTestSuite != null) {
            this.mTestSuite.loginStatusChange();
        }
    }

    public void setTestSuite(ITestSuite mTestSuite) {
        this.mTestSuite = mTestSuite;
    }

    @Override
    public boolean showTestSuite(Context context) {
        Flog.d(TAG, "showTestSuiteActivity");
        if (mTestSuite == null) {
            Flog.d(TAG, "mTestSuite is null");
            return false;
        }
        // In mock mode the isSupport check is skipped, so the delegate is asked to show
        // regardless. Otherwise it must report support first.
        if(!AllInSDKClient.isMock && !mTestSuite.isSupport()) {
            return false;
        }
        return mTestSuite.showTestSuite(context);
    }
}
