/*
 * Decides whether the test-suite panel may be opened on this device and sets up the gestures that
 * open it. init shows a floating button at once in a mock build. For a supported channel it first
 * waits for privacy consent, then asks the server whether the device ID is whitelisted and, if
 * not, the saved game ID. A positive answer starts a shake detector that follows the main
 * activity's resume and pause; a negative one tears it down. isInWhiteList, gameId, the detector
 * and the lifecycle listener are shared by these asynchronous callbacks, and loginStatusChange
 * reruns the check after clearing gameId.
 */
package com.kwai.allin.testsuite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.kwai.allin.testsuite.dynamiccheck.DynamicCheckDialog;
import com.kwai.allin.testsuite.dynamiccheck.DynamicCheckManager;
import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.login.GameToken;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.testsuite.ITestSuite;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TestSuiteImpl implements ITestSuite {

    private final static String TAG = "TestSuiteImpl";
    /**
     * Initial capacity for both channel collections, matching the two channels the constructor
     * adds.
     */
    private final static int SUPPORT_CHANNEL_COUNT = 2;
    /**
     * 当前支持的渠道
     */
    private final List<String> supportChannels = new ArrayList<>(SUPPORT_CHANNEL_COUNT);
    /**
     * Maps a channel name to the preference key under which getGameId reads the saved game token,
     * e.g. "ks" reads the "kwai" token.
     */
    private final Map<String, String> supportChannelsKey = new HashMap<>(SUPPORT_CHANNEL_COUNT);
    /**
     * Cached game ID taken from the saved token; only a non-empty value is reused, and
     * loginStatusChange clears it.
     */
    private String gameId;

    /**
     * Written by the whitelist callbacks and read by isSupport; stays false until a check answers
     * true.
     */
    private boolean isInWhiteList;
    private TestSuiteShake testSuiteShake;
    private Context mContext;
    /**
     * Held so stopCheckShake can unregister it; beginShowTestSuiteFloat also stores its one-shot
     * listener here.
     */
    private ActivityLifeCycleListenerImpl activityLifeCycleListener;

    public TestSuiteImpl() {
        supportChannels.add("ks");
        supportChannels.add("google");

        supportChannelsKey.put("ks", "kwai");
        supportChannelsKey.put("google", "google");
    }

    @Override
    public void init(final Context context) {
        Flog.d(TAG, "begin init...");
        if (context == null) {
            return;
        }
        // Keeps the application context where one exists, so the context stored for
        // loginStatusChange does not hold on to an activity.
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();

        //mock母包，直接显示悬浮框
        if (AllInSDKClient.isMock) {
            Flog.d(TAG, "当前是mock母包，显示悬浮框");
            // A mock build skips the channel, privacy and whitelist checks entirely.
            beginShowTestSuiteFloat(context);
            return;
        }

        //渠道是否支持
        if (!supportChannels.contains(DataUtil.getChannel())) {
            Flog.d(TAG, "当前渠道：" + DataUtil.getChannel() + " 不支持辅助测试工具");
            return;
        }

        if (isPrivateAgree(context)) {
            _init(context);
        } else {
            // Without consent the whitelist request is deferred until the user agrees.
            PermissionRemindManager.getInstance().setPrivacyAgreeListener(new PermissionRemindManager.PermissionAgreeClickListener() {
                @Override
                public void onAgree() {
                    _init(context);
                }
            });
        }
    }

    /**
     * Logs the IDs that would need whitelisting, then starts the asynchronous device-ID and
     * game-ID check.
     */
    private void _init(Context context) {
        Flog.d(TAG, "开启白名单机制判断");
        printAddWhiteListLog(context);
        //开启白名单机制
        getWhiteList(context);
    }

    @Override
    public boolean isSupport() {
        //是否在白名单，且渠道支持
        return isInWhiteList && supportChannels.contains(DataUtil.getChannel());
    }

    @Override
    public boolean showTestSuite(Context context) {
        if (context == null) {
            Flog.e(TAG, "showTestSuiteActivity context is null");
            return false;
        }
        if (GlobalData.getMainActivity() != null) {
            // The dialog is built on the main activity, not on the given context, which is only
            // null-checked.
            Dialog testSuiteDialog = TestSuiteDialog.getInstance(GlobalData.getMainActivity());

            // While a dynamic check runs, its dialog replaces the regular panel.
            if (DynamicCheckManager.getInstance().isChecking()) {
                testSuiteDialog = DynamicCheckDialog.getInstance(GlobalData.getMainActivity());
            }

            if (!testSuiteDialog.isShowing()) {
                testSuiteDialog.show();
            } else {
                Flog.e(TAG, "TestSuiteDialog is showing");
            }
        }
        // Returns true even when there is no main activity and nothing is shown.
        return true;
    }

    @Override
    public boolean isDynamicChecking() {
        return DynamicCheckManager.getInstance().isChecking();
    }

    @Override
    public void dynamicCheck(final JSONObject checkLogJSON) {
        // Runs the check through ThreadUtil.executeUI, so callers need not be on the UI thread.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                DynamicCheckManager.getInstance().dynamicCheck(checkLogJSON);
            }
        });
    }

    @Override
    public void loginStatusChange() {
        Flog.d(TAG, "loginStatusChange..............");
        //mock母包，直接退出
        if (AllInSDKClient.isMock) {
            return;
        }
        //渠道是否支持
        if (!supportChannels.contains(DataUtil.getChannel())) {
            Flog.d(TAG, "当前渠道：" + DataUtil.getChannel() + " 不支持辅助测试工具");
            return;
        }
        //重置
        gameId = null;
        // mContext is null when init never received a context, so no check can be made.
        if (mContext == null) {
            return;
        }
        Flog.d(TAG, "用户登录状态发生变化，重新检测是否可以调起辅助测试面板");
        getWhiteList(mContext);
    }

    /**
     * 获取是否有白名单权限
     */
    private void getWhiteList(final Context context) {
        // The device ID is tried first, and the game ID is requested only when that answer is
        // false, so the two requests run one after the other. The detector is stopped only when
        // both answers are false.
        final String deviceId = DataUtil.getDeviceId();
        checkWhiteList(deviceId, new WhiteListCallback() {
            @Override
            public void onBack(boolean status) {
                isInWhiteList = status;
                Flog.d(TAG, "设备ID: " + deviceId + " 是否在白名单:" + isInWhiteList);
                if (isInWhiteList) {
                    beginCheckShake(context);
                } else {
                    //判断游戏ID是否在白名单中
                    final String gameId = getGameId(context);
                    checkWhiteList(gameId, new WhiteListCallback() {
                        @Override
                        public void onBack(boolean status) {
                            Flog.d(TAG, "gameId: " + gameId + " 是否在白名单:" + status);
                            isInWhiteList = status;
                            if (isInWhiteList) {
                                beginCheckShake(context);
                            } else {
                                stopCheckShake();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 开始检测摇一摇
     *
     * @param context
     */
    private void beginCheckShake(final Context context) {
        Flog.d(TAG, "beginCheckShake..............");
        // Stops a second detector and a second lifecycle listener from being added when the
        // whitelist is rechecked after login. stopCheckShake sets this back to null, so the next
        // positive answer builds both again.
        if (testSuiteShake != null) {
            return;
        }
        testSuiteShake = new TestSuiteShake(context);
        testSuiteShake.setOnShakeListener(new TestSuiteShake.OnShakeListener() {
            @Override
            public void onShake() {
                Flog.d(TAG, "onShake..............");
                showTestSuite(context);
            }
        });
        // Starts listening at once, since the main activity may already be resumed and then no
        // onResume callback would arrive.
        testSuiteShake.onResume();
        //随主Activity的生命周期开启/暂停摇一摇检测
        activityLifeCycleListener = new ActivityLifeCycleListenerImpl() {
            @Override
            public void onResume(Activity activity) {
                super.onResume(activity);
                // Only the main activity's lifecycle switches the sensor; other activities leave
                // it in its current state.
                if (activity == GlobalData.getMainActivity() && testSuiteShake != null) {
                    testSuiteShake.onResume();
                }
            }

            @Override
            public void onPause(Activity activity) {
                super.onPause(activity);
                if (activity == GlobalData.getMainActivity() && testSuiteShake != null) {
                    testSuiteShake.onPause();
                }
            }
        };
        KwaiGameSDK.addActivityLifeCycleListener(activityLifeCycleListener);

    }

    /**
     * 停止检测摇一摇
     */
    private void stopCheckShake() {
        Flog.e(TAG, "stopCheckShake..............");
        try {
            if (testSuiteShake != null) {
                testSuiteShake.onPause();
                // Clearing the listener too means a sensor event arriving after unregistering
                // cannot open the panel.
                testSuiteShake.setOnShakeListener(null);
            }
            if (activityLifeCycleListener != null) {
                KwaiGameSDK.removeActivityLifeCycleListener(activityLifeCycleListener);
                activityLifeCycleListener = null;
            }
            testSuiteShake = null;
        } catch (Exception e) {
            e.printStackTrace();
            Flog.e(TAG, e.getMessage());
        }
    }


    private void beginShowTestSuiteFloat(Context context) {
        final Activity mainActivity = GlobalData.getMainActivity();
        if (mainActivity != null) {
            // With a main activity already present, the float is shown on the UI thread after a
            // 1000 ms delay.
            ThreadUtil.executeUIDelay(new Runnable() {
                @Override
                public void run() {
                    showTestSuiteFloat(mainActivity);
                }
            }, 1000L);
        } else {
            // Otherwise waits for the first resume of any activity, shows the float on the main
            // activity, then removes itself so it fires only once.
            activityLifeCycleListener = new ActivityLifeCycleListenerImpl() {
                @Override
                public void onResume(Activity activity) {
                    super.onResume(activity);
                    showTestSuiteFloat(GlobalData.getMainActivity());
                    KwaiGameSDK.removeActivityLifeCycleListener(activityLifeCycleListener);
                }
            };
            KwaiGameSDK.addActivityLifeCycleListener(activityLifeCycleListener);
        }
    }

    private void showTestSuiteFloat(Activity activity) {
        TestSuiteFloatManager floatManager = TestSuiteFloatManager.getInstance(activity);
        floatManager.setFloatViewClickListener(new TestSuiteFloatManager.FloatViewClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click to the analytics helper before opening the panel from the
                // view's context.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                showTestSuite(v.getContext());
            }
        });
        floatManager.show();
    }

    /**
     * 检测是否在后台白名单中
     *
     * @param gameId
     * @param callback
     */
    private void checkWhiteList(String gameId, final WhiteListCallback callback) {
        // A null or empty ID answers false without any request, as happens when no game token is
        // saved.
        if (TextUtils.isEmpty(gameId)) {
            if (callback != null) {
                callback.onBack(false);
            }
            return;
        }
        String config_key = "DEVELOPER_WHITE_LIST";
        // Sends the current parasitic app ID, the DEVELOPER_WHITE_LIST key and the ID as app_id,
        // config_key and game_id; the device ID is also sent as game_id.
        KwaiHttp.ins().create(TestSuiteRequest.class)
                .getWhiteList(MultiGame.getInstance().getCurrentParasiticAppId(), config_key, gameId)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<TestSuiteResponse>() {
                    @Override
                    public void onResponse(TestSuiteResponse response) {
                        if (response != null) {
                            if (callback != null) {
                                // Membership counts only when the response's result is 1. A null
                                // response or a failure also answers false, so every outcome
                                // reaches the callback.
                                callback.onBack(response.isInWhiteList());
                            }
                        } else {
                            if (callback != null) {
                                callback.onBack(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Flog.e(TAG, "TestSuiteRequest onFailure:" + e.getMessage());
                        if (callback != null) {
                            callback.onBack(false);
                        }
                    }
                });
    }

    private void printAddWhiteListLog(Context context) {
        try {
            String deviceId = DataUtil.getDeviceId();
            String gameId = getGameId(context);
            // Nothing is printed when both IDs are empty; otherwise the IDs are joined by " or "
            // between the banner lines.
            if (TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(gameId)) {
                Flog.d(TAG, "deviceId and deviceId is empty");
                return;
            }
            StringBuilder message = new StringBuilder();
            message.append("\n");
            message.append("********如果需要开启Mock检测，请将如下ID添加到后台开发者白名单中********\n");
            boolean isAppend = false;
            if (!TextUtils.isEmpty(deviceId)) {
                isAppend = true;
                message.append(deviceId);
            }

            if (!TextUtils.isEmpty(gameId)) {
                if (isAppend) {
                    message.append(" or ");
                }
                message.append(gameId);
            }
            message.append("\n");
            message.append("*****************************************************************");
            Flog.d(TAG, message.toString());
            Log.d(TAG, message.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Flog.d(TAG, e.getMessage());
        }
    }

    private String getGameId(Context context) {
        // A non-empty cached value is returned at once. An empty result is stored but not treated
        // as cached, so the token is read again on the next call.
        if (!TextUtils.isEmpty(gameId)) {
            return gameId;
        }
        try {
            GameToken game = PreferenceUtil.getGameToken(context, supportChannelsKey.get(DataUtil.getChannel()));
            gameId = game == null ? "" : game.getGameId();
            return gameId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception while reading the token gives an empty ID and leaves the cache unchanged.
        return "";
    }

    private boolean isPrivateAgree(Context context) {
        // Overseas builds use their own privacy state. Elsewhere consent is needed only when the
        // config says the privacy dialog is shown, and is assumed otherwise.
        if (GlobalData.isOverseaEnv()) {
            return PermissionRemindManager.getInstance().getOverseaPrivacyState(context);
        } else {
            if (ConfigTask.isShowPrivacyDialog()) {
                return PermissionRemindManager.getInstance().getPrivacyAgreeState();
            }
            return true;
        }
    }

    /**
     * Receives the boolean outcome of one whitelist check.
     */
    public interface WhiteListCallback {
        void onBack(boolean whiteStatus);
    }
}
