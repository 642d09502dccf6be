/*
 * Keeps the dynamic check state and the records collected while checking. The checking flag is
 * loaded from shared preferences once at creation and then reset in storage. The previous log file
 * is read on a worker thread and merged into an in-memory JSON object keyed by featureId. Each
 * dynamicCheck call updates that object, writes a serialized snapshot back to the file in the
 * background, and forwards the record to the open DynamicCheckDialog's view. One instance exists
 * per process, created on the first getInstance call.
 */
package com.kwai.allin.testsuite.dynamiccheck;

import android.text.TextUtils;

import com.kwai.allin.testsuite.TestSuiteConstant;
import com.kwai.allin.testsuite.TestSuiteFloatManager;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.IOUtils;
import com.kwai.common.utils.ThreadUtil;

import java.io.File;
import java.io.FileReader;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicCheckManager {
    private static final String TAG = "DynamicCheckManager";
    /**
     * Only the constructor and setChecking change this; dynamicCheck ignores every record while it
     * is false.
     */
    private boolean isChecking;
    private String dynamicLogPath;
    private JSONObject allCheckLogJSON;

    private DynamicCheckManager() {
        String mockState = DataUtil.getSPValue("test_suite_is_checking");
        // Any stored value other than a case-insensitive true, including a missing one, leaves
        // checking off.
        isChecking = "true".equalsIgnoreCase(mockState);
        if (isChecking) {
            //检测状态只对本次启动生效，读取后重置存储的标记
            DataUtil.saveSPValue("test_suite_is_checking", String.valueOf(false));
        }
        allCheckLogJSON = new JSONObject();
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(DataUtil.getMockRootDir(), "dynamic_check.txt");
                    dynamicLogPath = file.getAbsolutePath();
                    String dynamicLog = "";
                    if (file.exists()) {
                        dynamicLog = IOUtils.readAll((new FileReader(dynamicLogPath)));
                    }
                    if (!TextUtils.isEmpty(dynamicLog)) {
                        JSONObject originLogJSON = new JSONObject(dynamicLog);
                        Iterator<String> iterator = originLogJSON.keys();
                        while (iterator.hasNext()) {
                            String next = iterator.next();
                            // Keys already present came from dynamicCheck calls made before the
                            // file finished loading, so they take priority over the stored copy.
                            if (!allCheckLogJSON.has(next)) {
                                allCheckLogJSON.put(next, originLogJSON.get(next));
                            }
                        }
                        saveDynamicLog(allCheckLogJSON);
                    }
                    Flog.d(TAG, "init:" + file.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Flog.d(TAG, "init:" + isChecking);
    }

    public boolean isChecking() {
        return isChecking;
    }

    public void setChecking(boolean isChecking) {
        Flog.d(TAG, "setChecking:" + isChecking);
        // Stored so that the next process sees it; the constructor consumes it on the next
        // creation.
        DataUtil.saveSPValue("test_suite_is_checking", String.valueOf(isChecking));
        this.isChecking = isChecking;
        TestSuiteFloatManager manager = TestSuiteFloatManager.getInstanceMaybeNull();
        if (manager != null) {
            manager.updateMockCheckState();
        }
        if (!isChecking) {
            ToastManager.showToast(GlobalData.getContext(),"停止动态检测");
        }
    }

    public int getDynamicResult() {
        // A length above 2 means the serialized object is not {}. For example, {} gives
        // RESULT_EMPTY, and any record whose text contains the empty-parameter message gives
        // RESULT_FAIL. Any other non-empty log gives RESULT_SUCCESS.
        if (allCheckLogJSON != null && allCheckLogJSON.toString().length() > 2) {
            if (allCheckLogJSON.toString().contains("参数为空，请检查")) {
                return TestSuiteConstant.RESULT_FAIL;
            }
            return TestSuiteConstant.RESULT_SUCCESS;
        }
        return TestSuiteConstant.RESULT_EMPTY;
    }

    /**
     * 动态检测数据记录
     *
     * @param logJson 单条检测记录，按 featureId 保存
     */
    public void dynamicCheck(JSONObject logJson) {
        Flog.d(TAG, "dynamicCheck:" + isChecking);
        if (!isChecking) {
            return;
        }
        if (allCheckLogJSON != null) {
            try {
                // Records without a featureId are not stored, but they still trigger a save and
                // are still sent to the view.
                String featureId = logJson.optString("featureId", "");
                if (!TextUtils.isEmpty(featureId)) {
                    boolean notOverWrite = logJson.optBoolean("notOverWrite", false);
                    // With notOverWrite, the first record for a feature is kept and later ones are
                    // dropped entirely, including the view update.
                    if (notOverWrite && allCheckLogJSON.has(featureId)) {
                        return;
                    }
                    JSONObject jsonObject = allCheckLogJSON.optJSONObject(featureId);
                    if (jsonObject != null) {
                        JSONArray oldArray = jsonObject.optJSONArray("callbackResult");
                        // Carries callback results forward: if the stored record has a non-empty
                        // callbackResult and the new one has none, the old array is copied into
                        // the new record. For example, stored [A] plus a new record without the
                        // key gives [A], while a new record with [B] keeps [B].
                        if (oldArray != null && oldArray.length() > 0) {
                            JSONArray nowArray = logJson.optJSONArray("callbackResult");
                            if (nowArray == null) {
                                nowArray = oldArray;
                            }
                            // This changes the caller's logJson object, which is then stored as
                            // is.
                            logJson.put("callbackResult", nowArray);
                        }
                    }
                    allCheckLogJSON.put(featureId, logJson);
                }
                saveDynamicLog(allCheckLogJSON);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The view is updated only while the dialog exists and has built its content.
        DynamicCheckDialog dialog = DynamicCheckDialog.getInstanceMaybeNull();
        if (dialog != null) {
            DynamicCheckView dynamicCheckView = dialog.getDynamicCheckView();
            if (dynamicCheckView != null) {
                dynamicCheckView.updateOrAddItemData(logJson);
            }
        }
    }

    public JSONObject getAllCheckLogJSON() {
        return allCheckLogJSON;
    }

    private synchronized void saveDynamicLog(JSONObject logJSON) {
        try {
            // Serializing to a string takes a snapshot on the calling thread, so later changes do
            // not reach the background write.
            JSONObject logClone = new JSONObject(logJSON.toString());
            final String log = logClone.toString();
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    IOUtils.write(dynamicLogPath, log, false);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static class DynamicCheckManagerHolder {
        /**
         * The holder class defers construction to the first getInstance call, and JVM class
         * initialization makes it happen once.
         */
        public static final DynamicCheckManager INSTANCE = new DynamicCheckManager();
    }

    public static DynamicCheckManager getInstance() {
        return DynamicCheckManagerHolder.INSTANCE;
    }
}
