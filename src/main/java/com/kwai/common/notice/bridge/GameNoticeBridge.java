/*
 * Answers the web page's "getGameNotice" command by fetching notices for the type fixed at
 * construction. The command string is parsed as a URI, a call event is reported, and the request
 * sends app id, type, server id and app version. Both the reply and a failure go through backToH5.
 * It reports the result and runs the page function named by the "callback" query parameter with
 * the result, the type and the server id.
 */
package com.kwai.common.notice.bridge;

import android.net.Uri;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.gson.Gson;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.web.BaseJSBridge;
import com.kwai.common.internal.web.BaseWebView;
import com.kwai.common.notice.GameNoticeManager;
import com.kwai.common.notice.bean.KwaiGameNoticeResBean;
import com.kwai.common.notice.request.H5GameNoticeRequest;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.MultiGame;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameNoticeBridge extends BaseJSBridge {
    private static final String TAG = "GameNoticeBridge";
    /**
     * Set once at construction and used for the call report, the request and the reply sent to the
     * page.
     */
    private int type;

    public GameNoticeBridge(int type) {
        this.type = type;
    }

    @Override
    public String getBridgeCommand() {
        return "getGameNotice";
    }

    @Override
    public void executeIFrameJS(final BaseWebView baseWebView, String jsStringBrigeCommand) {
        // Parsed as a URI so backToH5 can read its "callback" query parameter after the async
        // reply.
        final Uri params = Uri.parse(jsStringBrigeCommand);
        Map<String, String> params2 = new HashMap<>();
        params2.put("type", type + "");
        params2.put("noticeUI", "SDK");
        SDKReport.report("allin_sdk_notice_notice_call", params2);
        KwaiHttp.ins().create(H5GameNoticeRequest.class)
                .getGameNotice(
                        MultiGame.getInstance().getCurrentParasiticAppId(),
                        type,
                        CommonConfig.getInstance().getKanasAgent().gameServerId(),
                        DataUtil.getAppVersionName()
                )
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<KwaiGameNoticeResBean>() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failure becomes a bean with code -1 and the exception message, so the
                        // page gets the same shape as a server reply.
                        KwaiGameNoticeResBean resBean = new KwaiGameNoticeResBean();
                        resBean.setCode(-1);
                        resBean.setMsg(e.getMessage());
                        backToH5(baseWebView, params, resBean);
                    }

                    @Override
                    public void onResponse(KwaiGameNoticeResBean result) {
                        backToH5(baseWebView, params, result);
                    }
                });
    }

    private void backToH5(BaseWebView baseWebView, Uri params, KwaiGameNoticeResBean resBean) {
        try {
            // Only the server result event is sent here, not the caller-facing one that
            // GameNoticeManager sends for callbacks.
            GameNoticeManager.getInstance().reportNoticeResult(resBean.getCode(), resBean.getMsg());

            String callback = params.getQueryParameter("callback");
            JSONObject jsonObject = new JSONObject();
            // The whole bean is serialized to a JSON string and nested as a string value, so the
            // page must parse "result" again.
            jsonObject.put("result", new Gson().toJson(resBean));
            jsonObject.put("type", type);
            jsonObject.put("serverId", CommonConfig.getInstance().getKanasAgent().gameServerId());
            // The web view is wrapped in a WeakReference for this call.
            BaseJSBridge.evaluateJavascript(new WeakReference<>(baseWebView.getWebView()), callback, jsonObject, null);
        } catch (Exception e) {
            // Any exception here is logged and swallowed, so the page then gets no reply.
            e.printStackTrace();
            Flog.e(TAG, e.getMessage());
        }
    }
}
