/*
 * Shows the cooling-off dialog for an account whose deletion is pending, and reports the user's
 * choice back through the router. attachActivity inflates the layout, reads the bundle in
 * processIntent, and then initView formats the remaining time and wires the three buttons;
 * onNewIntent repeats the last two steps on the view already inflated. Close and cancel report
 * RES_CANCEL at once. Quit calls the cancel-deletion request on a worker thread and forwards its
 * result code and message. Each of these paths ends in logoffBack, which sends a JSON result on
 * the UI thread and finishes the view.
 */
package com.kwai.opensdk.kwaigame.client.login.logoff;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.login.logoff.LogoffAccountResponse;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.manager.GameTokenManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注销账号弹窗
 */

public class LogoffAccountAlertView extends FrameView {

    // 放弃注销的结果，回调的resCode
    public static final int RES_QUIT_SUCCESS = 1;
    /**
     * Quit codes come only from the cancel-deletion response; LogoffAccountManager reads 1 as
     * success, -1 as failure and any other value as an unknown error.
     */
    public static final int RES_QUIT_FAIL = -1;

    // 取消弹框，回调的resCode
    public static final int RES_CANCEL = 0;

    // 回调参数的key
    public static final String RES_KEY = "code";
    public static final String RES_MESSAGE = "message";

    /**
     * Bundle keys that LogoffAccountManager fills when it opens this view; both sides must use the
     * same strings.
     */
    public static final String EXTRA_GAME_TOKEN = "extra_game_token";
    public static final String EXTRA_GAME_ID = "extra_game_id";
    public static final String EXTRA_GAME_APP_ID = "extra_appid";

    public static final String EXTRA_PLATFORM = "extra_platform";
    /**
     * This key carries the remaining time as a decimal string of milliseconds, not days.
     */
    public static final String EXTRA_LAST_DAY = "extra_last_day";

    private Bundle mParams;
    private static final String TAG = "LogoffAccountAlertView";
    private boolean mIsLandScape;
    /**
     * Resolved to a layout id by name when the view attaches, so a layout with exactly this name
     * must exist.
     */
    private final String root_layout = "view_logoff_account_alert";
    /**
     * Inflated in attachActivity; initView and getView rely on it, so neither may run before
     * attach.
     */
    private View mView;

    private ImageView closeBtn;
    private TextView contentTipTv;
    private TextView cancelTv;
    private TextView quitTv;

    private String gameToken;
    private String gameId;
    private String appId;
    private String platform;
    private String lastDay;

    public LogoffAccountAlertView(Activity activity, Bundle params) {
        super(activity, params);
        mParams = params;
    }

    /**
     * Re-reads the new bundle, then resets the texts and rebinds the listeners on the existing
     * view without inflating it again.
     */
    @Override
    public void onNewIntent(Bundle intent) {
        super.onNewIntent(intent);
        processIntent(intent);
        initView();
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        mIsLandScape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        mView = LayoutInflater.from(activity).inflate(ResourceManager.findLayoutByName(activity, root_layout), null);
        // The constructor bundle is read here, after inflation, so that initView can use the
        // parsed fields straight away.
        processIntent(mParams);
        initView();
        // Reports that the cooling-off dialog was shown, once for each attach.
        LogoffAccountManager.StaticLogoffCoolTimeShow();
    }

    @Override
    public void processIntent(Bundle intent) {
        super.processIntent(intent);
        gameId = intent.getString(EXTRA_GAME_ID);
        appId = intent.getString(EXTRA_GAME_APP_ID);
        gameToken = intent.getString(EXTRA_GAME_TOKEN);
        platform = intent.getString(EXTRA_PLATFORM);
        // Falls back to "0" when the key is absent, which later renders the imminent wording.
        lastDay = intent.getString(EXTRA_LAST_DAY,"0");
        Log.d(TAG,"服务器返回注销剩余时间:" + lastDay +"ms");
    }

    private void initView() {
        closeBtn = (ImageView) ResourceManager.findViewByName(getActivity(), mView, "logoff_account_close_btn");
        contentTipTv = (TextView) ResourceManager.findViewByName(getActivity(),mView,"logoff_account_content_tv");
        cancelTv = (TextView) ResourceManager.findViewByName(getActivity(),mView,"logoff_account_cancel_tv");
        quitTv = (TextView) ResourceManager.findViewByName(getActivity(),mView,"logoff_account_quit_tv");

        // Stays 0 when the string is not a number, so bad input reaches the last branch below.
        long lastLong = 0;
        try {
            // 此处单位毫秒
            lastLong = Long.parseLong(lastDay);
        } catch (NumberFormatException e){
            e.printStackTrace();
        }
        // 1天的毫秒数 86400000
        String lastShowStr;
        // Picks the largest whole unit. For example, 90000000 ms gives 1 day and 7200000 ms gives
        // 2 hours. Anything under one hour, including 0 or a negative value, gives the imminent
        // wording. Division truncates, so 47 hours shows as 1 day.
        if (lastLong / 86400000 >= 1){
            // 天
            lastShowStr = "将于" + (int) (lastLong / 86400000) + "天后";
        } else if (lastLong /3600000 >= 1){
            // 小时
            lastShowStr = "将于" + (int) lastLong / 3600000 + "小时后";
        } else {
            lastShowStr = "即将";
        }
        // The tip resource needs one format placeholder, which receives the phrase built above.
        contentTipTv.setText(String.format(ResourceManager.getString(getActivity(),"kwai_logoff_account_tip"),lastShowStr));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The report is sent before the result, and it is the same for closing and for
                // cancelling.
                LogoffAccountManager.StaticLogoffCancel();
                logoffBack(RES_CANCEL,"用户关闭了弹框");
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                LogoffAccountManager.StaticLogoffCancel();
                logoffBack(RES_CANCEL,"用户取消了弹框");
            }
        });
        quitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                LogoffAccountManager.StaticLogoffQuit();
                // The cancel-deletion call runs off the UI thread; logoffBack moves its result
                // back to the UI thread.
                ThreadUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        // 放弃注销
                        LogoffAccountResponse response = GameTokenManager.cancelLogoffAccount(getActivity(),appId,platform,gameId,gameToken);
                        // The response's result code is forwarded unchanged, so the manager can
                        // only read it when it matches one of the RES_ codes.
                        logoffBack(response.getResult(),response.getMsg());
                    }
                });
            }
        });
    }

    // 注销模块的返回
    private void logoffBack(int result,String message){
        // Posted to the UI thread because this method is also called from the quit action's worker
        // thread.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(RES_KEY,result);
                    jsonObject.put(RES_MESSAGE,message);
                    // Hands the JSON text to the router entry for this view; the request handler
                    // in LogoffAccountManager parses it using the same two keys.
                    KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_LOGOFF_ACCOUNT).callback(jsonObject.toString());
                } catch (JSONException e) {
                    Flog.e(TAG, android.util.Log.getStackTraceString(e));
                }

                // Runs even when building the JSON fails, so the dialog always closes, but in that
                // case no result is delivered.
                finish();
            }
        });
    }
}
