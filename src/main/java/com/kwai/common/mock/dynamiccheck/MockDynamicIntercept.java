/*
 * Turns SDK calls and callbacks into JSON records for the test suite, but only while
 * TestSuiteManager reports a dynamic check in progress; otherwise both logging methods return at
 * once. Each record starts from newRecord with the feature's id, name and required flag. A call
 * record then adds the calling method's name and its arguments, and a callback record adds a
 * callbackResult array with one entry. toParams flattens the arguments into a JSON string, so
 * params holds text rather than a nested object. A JSON error drops the record and is only logged.
 */
package com.kwai.common.mock.dynamiccheck;

import android.text.TextUtils;
import android.util.Pair;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.mock.listenerwrapper.AllinUserListenerWrapper;
import com.kwai.common.testsuite.TestSuiteManager;
import com.kwai.common.user.AllInUserListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records, while the test suite runs a dynamic check, each SDK call the game makes and each
 * callback the SDK gives back, as one JSON record per feature handed to
 * {@link TestSuiteManager#dynamicCheck(JSONObject)}:
 * {featureId, featureName, method, params, isCallback, callbackResult[{callbackMethod,
 * callbackParams}], isRequired, notOverWrite}.
 */
public class MockDynamicIntercept {

    private static final String TAG = "MockDynamicIntercept";
    /** Put in place of an argument that is null or empty. */
    static final String EMPTY_PARAM = "参数为空，请检查";

    private static final MockDynamicIntercept sInstance = new MockDynamicIntercept();

    private MockDynamicIntercept() {
    }

    public static MockDynamicIntercept getInstance() {
        return sInstance;
    }

    /** The value recorded for an object argument: "" (shown as empty) for null, else its class. */
    public static String isObjectNulll(Object object) {
        // When this result is passed as a parameter, toParams treats the "" as empty, so a null
        // object is recorded as EMPTY_PARAM.
        return object == null ? "" : object.getClass().getName();
    }

    /** The listener wrapped so its callbacks are recorded; null stays null. */
    public AllInUserListener getAllinUserListenerWrapper(AllInUserListener listener) {
        if (listener == null) {
            return null;
        }
        // Each call makes a new wrapper, so two calls with the same listener give two distinct
        // objects.
        return new AllinUserListenerWrapper(listener);
    }

    /** Records a call of the feature, with its arguments; the method is the calling one. */
    @SafeVarargs
    public final void dynamicCheckLog(Pair<String, String> feature, Pair<String, ?>... params) {
        if (!TestSuiteManager.getInstance().isDynamicChecking()) {
            return;
        }
        // The recorded name depends on call depth because it is taken from the frame at index 3.
        // Calling this through an extra helper therefore changes which method is named, and a
        // stack of three frames or fewer records an empty name.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        String method = stack.length > 3 ? stack[3].getMethodName() : "";
        try {
            JSONObject record = newRecord(feature, false);
            record.put("method", method);
            record.put("params", toParams(params));
            TestSuiteManager.getInstance().dynamicCheck(record);
        } catch (JSONException e) {
            Flog.e(TAG, "dynamicCheckLog " + e.getMessage());
        }
    }

    /** Records a callback of the feature, with the values it delivered. */
    @SafeVarargs
    public final void dynamicCheckCallbackLog(Pair<String, String> feature, String callbackMethod, Pair<String, ?>... params) {
        if (!TestSuiteManager.getInstance().isDynamicChecking()) {
            return;
        }
        try {
            JSONObject record = newRecord(feature, true);
            JSONObject callback = new JSONObject();
            callback.put("callbackMethod", callbackMethod);
            callback.put("callbackParams", toParams(params));
            JSONArray callbackResult = new JSONArray();
            callbackResult.put(callback);
            record.put("callbackResult", callbackResult);
            TestSuiteManager.getInstance().dynamicCheck(record);
        } catch (JSONException e) {
            Flog.e(TAG, "dynamicCheckCallbackLog " + e.getMessage());
        }
    }

    private static JSONObject newRecord(Pair<String, String> feature, boolean isCallback) throws JSONException {
        JSONObject record = new JSONObject();
        record.put("featureId", feature.first);
        record.put("featureName", feature.second);
        record.put("isCallback", isCallback);
        record.put("isRequired", MockDynamicCheckConstant.isRequired(feature));
        // notOverWrite is always false here; isCallback tells the receiver which of the two record
        // shapes it holds.
        record.put("notOverWrite", false);
        return record;
    }

    private static String toParams(Pair<String, ?>[] params) throws JSONException {
        JSONObject json = new JSONObject();
        if (params != null) {
            for (Pair<String, ?> param : params) {
                Object value = param.second;
                // String.valueOf is used only for the empty test; the original object goes into
                // the JSON, so numbers and booleans keep their type. Example: ("code", 0) stays 0,
                // while ("msg", "") becomes EMPTY_PARAM.
                if (value == null || TextUtils.isEmpty(String.valueOf(value))) {
                    value = EMPTY_PARAM;
                }
                // JSONObject.put replaces an earlier value, so when a name repeats only its last
                // value is kept.
                json.put(param.first, value);
            }
        }
        return json.toString();
    }
}
