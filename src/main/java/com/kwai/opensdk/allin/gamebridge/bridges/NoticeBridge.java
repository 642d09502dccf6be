/*
 * Shows or fetches in-game announcements on request. Both methods map the integer "noticeType" to
 * a NoticeType: 0, which is also the default when the key is missing, selects LoginNoticeType, and
 * any other value selects GameNoticeType. showGameNoticeDialog lets AllInSDKClient display the
 * dialog and sends no reply. getGameNotice fetches the content and answers through
 * AllinBridge.sendAllinResponse, passing rawJSON back.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.notice.GameNoticeCallback;
import com.kwai.common.notice.NoticeType;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeBridge extends BaseBridge {
    private static final String TAG = NoticeBridge.class.getSimpleName();

    /**
     * Eagerly created, and the private constructor keeps it the only instance.
     */
    private static NoticeBridge INSTANCE = new NoticeBridge();

    private NoticeBridge() {
    }

    public static NoticeBridge getInstance() {
        return INSTANCE;
    }

    public void showGameNoticeDialog(JSONObject requestJSON) {
        int noticeHot = requestJSON.optInt("noticeType", 0);

        Flog.d(TAG, "showGameNoticeDialog: "+noticeHot);

        NoticeType noticeType = null;
        // For example, {"noticeType":3} gives GameNoticeType, while {} or {"noticeType":0} gives
        // LoginNoticeType.
        if (noticeHot == 0) {
            noticeType = NoticeType.LoginNoticeType;
        } else {
            noticeType = NoticeType.GameNoticeType;
        }

        if (noticeType != null) {
            AllInSDKClient.showGameNoticeDialog(noticeType);
        }
    }

    /**
     * rawJSON is handed back unchanged to sendAllinResponse so the reply is tied to this call;
     * requestJSON supplies only the notice type.
     */
    public void getGameNotice(JSONObject requestJSON, JSONObject rawJSON) {
        int noticeHot = requestJSON.optInt("noticeType", 0);

        Flog.d(TAG, "getGameNotice: "+noticeHot);

        NoticeType noticeType = null;
        if (noticeHot == 0) {
            noticeType = NoticeType.LoginNoticeType;
        } else {
            noticeType = NoticeType.GameNoticeType;
        }

        if (noticeType != null) {
            AllInSDKClient.getGameNotice(noticeType, new GameNoticeCallback() {
                @Override
                public void onSuccess(String data) {
                    JSONObject callbackJSONObject = new JSONObject();
                    try {
                        // On success the notice text is sent under "content".
                        callbackJSONObject.put("content", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Success is passed as the third argument with null as the error, while onFail
                    // below uses the second argument and leaves the third null.
                    AllinBridge.getInstance().sendAllinResponse(rawJSON, null, callbackJSONObject);
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    JSONObject callbackJSONObject = new JSONObject();
                    try {
                        // The failure code and message are sent as "code" and "msg".
                        callbackJSONObject.put("code", errCode);
                        callbackJSONObject.put("msg", errMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AllinBridge.getInstance().sendAllinResponse(rawJSON, callbackJSONObject, null);
                }
            });
        } else {
            JSONObject errorJSONObject = new JSONObject();
            try {
                errorJSONObject.put("code", -1000);
                errorJSONObject.put("msg", "公告类型不支持");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AllinBridge.getInstance().sendAllinResponse(rawJSON, errorJSONObject, null);
        }
    }
}
