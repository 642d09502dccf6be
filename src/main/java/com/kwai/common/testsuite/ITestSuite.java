/*
 * Contract for a pluggable test suite covering setup with a Context, a support check, a
 * login-change hook, display and dynamic data checks.
 */
package com.kwai.common.testsuite;

import android.content.Context;

import org.json.JSONObject;

public interface ITestSuite {
    void init(Context context);

    boolean isSupport();

    void loginStatusChange();

    boolean showTestSuite(Context context);

    void dynamicCheck(JSONObject dynamicData);

    boolean isDynamicChecking();
}
