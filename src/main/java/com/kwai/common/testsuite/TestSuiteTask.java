/*
 * A TaskDespatchManager task that answers login failure, login success and logout in the same way,
 * by telling the TestSuiteManager singleton that the login status changed.
 */
package com.kwai.common.testsuite;

import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.log.Flog;

public class TestSuiteTask extends TaskDespatchManager.Task {

    private static final String TAG = "TestSuiteTask";

    /**
     * The result code and message are ignored, so a failed login reaches the suite exactly like a
     * success.
     */
    @Override
    public void onLoginFail(int result, String msg) {
        Flog.d(TAG, "onLoginFail");
        TestSuiteManager.getInstance().loginStatusChange();
    }

    @Override
    public void onLoginSuccess() {
        Flog.d(TAG, "onLoginSuccess");
        TestSuiteManager.getInstance().loginStatusChange();
    }

    @Override
    public void onLogout() {
        Flog.d(TAG, "onLogout");
        TestSuiteManager.getInstance().loginStatusChange();
    }
}
