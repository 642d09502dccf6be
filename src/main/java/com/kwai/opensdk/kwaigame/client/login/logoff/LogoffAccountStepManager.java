/*
 * Turns JSON step messages from the account deletion pages into tracking reports and a final
 * success or error callback. handleJson parses each message into a StepStatus and rejects it when
 * the page lies outside 0 to 4. For pages 0 to 3 it then reports a show or click event through
 * LogoffAccountManager. A failed click on page 2, a click on page 3 and a back action on page 0
 * each end the flow through the callback. The latest status stays on the shared instance until
 * reset.
 */
package com.kwai.opensdk.kwaigame.client.login.logoff;

import com.kwai.opensdk.allin.internal.log.Log;

import org.json.JSONObject;

/**
 * 注销账号步骤埋点管理器
 */

public class LogoffAccountStepManager {

    private static final String TAG = "LogoffAccountStepManager";

    private static LogoffAccountStepManager instance;

    private int curStep = -1;
    private StepStatus curStepStatus;


    private LogoffAccountStepManager() {
    }

    /**
     * Created on the first call and shared after that.
     */
    public static LogoffAccountStepManager getInstance() {
        if (instance == null) {
            instance = new LogoffAccountStepManager();
        }
        return instance;
    }

    /**
     * callback may be null. One message can lead to both a report and a callback: for example, a
     * page 0 click with backFlag 1 reports the click and then calls onError with 2013.
     */
    public void handleJson(JSONObject jsonObject, Callback callback) {
        curStepStatus = change(jsonObject);

        // A null json or a page outside 0 to 4 ends here with onError(-1); a missing page defaults
        // to -1 and so is rejected.
        if (null == curStepStatus || !curStepStatus.check()) {
            if (callback != null) {
                callback.onError(-1, "注销未知异常");
            }
            return;
        }

        // Page 4 passes the check but has no case, so it reports nothing; a pageType other than
        // show or click also reports nothing.
        switch (curStepStatus.page) {
            case 0:
                curStep = 0;
                if (SHOW_EVENT.equals(curStepStatus.pageType)){
                    LogoffAccountManager.StaticLogoffConditionPageShow();
                } else if (CLICK_EVENT.equals(curStepStatus.pageType)){
                    LogoffAccountManager.StaticLogoffConditionPageClick();
                }
                break;

            case 1:
                curStep = 1;
                if (SHOW_EVENT.equals(curStepStatus.pageType)){
                    LogoffAccountManager.StaticLogoffAgreementPageShow();
                } else if (CLICK_EVENT.equals(curStepStatus.pageType)){
                    LogoffAccountManager.StaticLogoffAgreementPageClick();
                }
                break;

            case 2:
                curStep = 2;
                if (SHOW_EVENT.equals(curStepStatus.pageType)){
                    LogoffAccountManager.StaticLogoffPageShow();
                } else if (CLICK_EVENT.equals(curStepStatus.pageType)){
                    LogoffAccountManager.StaticLogoffPageClick(curStepStatus.code);
                    // Only code 1 counts as passing, and a missing code defaults to -1, which
                    // fails. For example, page 2, click, code 0 and msg "x" reports result 0 and
                    // calls onError(0, "x").
                    if (curStepStatus.code != 1 && callback != null){
                        callback.onError(curStepStatus.code, curStepStatus.msg);
                    }
                }
                break;

            case 3:
                curStep = 3;
                if (SHOW_EVENT.equals(curStepStatus.pageType)){
                    LogoffAccountManager.StaticLogoffSuccessShow();
                } else if (CLICK_EVENT.equals(curStepStatus.pageType)){
                    // A click on the final page is the only path to onSuccess.
                    if (callback != null){
                        // 注销结束
                        callback.onSuccess();
                    }
                }
                break;
        }

        // Checked after the switch, so the page 0 event has already been reported when the cancel
        // is signalled.
        if (curStepStatus.isBack() && curStepStatus.page == 0) {
            // 第一页返回即取消注销
            if (callback != null) {
                callback.onError(2013, "用户取消了注销");
            }
        }

    }

    /**
     * Clears the stored status; getStepStatus returns null until the next handleJson call.
     */
    public void reset() {
        curStep = -1;
        curStepStatus = null;
    }

    public StepStatus getStepStatus() {
        return curStepStatus;
    }

    private static final String SHOW_EVENT = "show";
    private static final String CLICK_EVENT = "click";

    /**
     * Missing fields get defaults: backFlag 0, page -1, an empty pageType and msg, and code -1.
     */
    private StepStatus change(JSONObject json) {
        if (json == null) {
            return null;
        }

        try {
            StepStatus status = new StepStatus();
            status.backFlag = json.optInt("backFlag", 0);
            status.page = json.optInt("page", -1);
            status.pageType = json.optString("pageType", "");
            status.code = json.optInt("code", -1);
            status.msg = json.optString("msg", "");

            return status;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    private static class StepStatus {

        public int backFlag = 0;
        public int page = -1;
        /**
         * change overwrites this value and uses -1 for a missing code, so parsed input never
         * leaves -2 here.
         */
        public int code = -2;
        public String msg;
        public String pageType;

        /**
         * Accepts pages 0 through 4.
         */
        public boolean check() {
            return page > -1 && page < 5;
        }

        /**
         * Only a value of exactly 1 means back; any other value, including a missing one, does
         * not.
         */
        public boolean isBack() {
            return backFlag == 1;
        }

    }

    public interface Callback {
        void onSuccess();
        void onError(int code, String msg);
    }
}
