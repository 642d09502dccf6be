/*
 * Lazy singleton that fetches game notices over HTTP, reports call and result events, and opens
 * the notice page view. The page URL is read once from the cached global config when the instance
 * is built, and the built-in default replaces it when empty. getGameNotice sends the app id,
 * notice type, server id and app version. On reply it reports one event for the caller path (only
 * if a callback exists) and one for the server result.
 */
package com.kwai.common.notice;

import android.text.TextUtils;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.gson.Gson;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.notice.bean.KwaiGameNoticeResBean;
import com.kwai.common.notice.request.OriginalGameNoticeRequest;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.MultiGame;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameNoticeManager {
    private static final String TAG = "GameNoticeManager";
    private final String mGameNoticeUrl;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile GameNoticeManager instance = null;

    private GameNoticeManager() {
        // Read only here, so a global config cached after the first getInstance call is not seen.
        mGameNoticeUrl = getNoticeUrlFromCache();
        Flog.d(TAG, mGameNoticeUrl);
    }

    public static GameNoticeManager getInstance() {
        if (instance == null) {
            synchronized (GameNoticeManager.class) {
                if (instance == null) {
                    instance = new GameNoticeManager();
                }
            }
        }
        return instance;
    }

    private String getNoticeUrlFromCache() {
        String globalConfig = DataUtil.getGlobalConfig();
        // A null or empty config gives null, which getGameNoticeUrl swaps for the default URL.
        if (TextUtils.isEmpty(globalConfig)) {
            return null;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(globalConfig);
                // optString gives "" when the key is absent, and getGameNoticeUrl treats that as
                // empty too.
                return jsonObject.optString("sdk_notice_html_utl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void getGameNotice(NoticeType noticeType, final GameNoticeCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The numeric type is sent as its decimal string.
        params.put("type", noticeType.getType() + "");
        params.put("noticeUI", "GAME");
        SDKReport.report("allin_sdk_notice_notice_call", params);
        KwaiHttp.ins().create(OriginalGameNoticeRequest.class)
                .getGameNotice(
                        MultiGame.getInstance().getCurrentParasiticAppId(),
                        noticeType.getType(),
                        CommonConfig.getInstance().getKanasAgent().gameServerId(),
                        DataUtil.getAppVersionName()
                )
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<KwaiGameNoticeResBean>() {
                    @Override
                    public void onFailure(Exception e) {
                        // The caller-facing event is reported only when a callback exists; the
                        // server result event below is always reported, with -1 and the exception
                        // message.
                        if (callback != null) {
                            reportNoticeResultToCp(-1, e.getMessage());
                            callback.onFail(-1, e.getMessage());
                        }
                        reportNoticeResult(-1, e.getMessage());
                    }

                    @Override
                    public void onResponse(KwaiGameNoticeResBean result) {
                        if (callback != null) {
                            reportNoticeResultToCp(result.getCode(), result.getMsg());
                            if (result.getCode() == 0) {
                                // Only the data part is serialized to JSON for the callback; code
                                // and msg are dropped on success.
                                callback.onSuccess(new Gson().toJson(result.getData()));
                            } else {
                                callback.onFail(result.getCode(), result.getMsg());
                            }
                        }
                        reportNoticeResult(result.getCode(), result.getMsg());
                    }
                });
    }


    public String getGameNoticeUrl() {
        String noticeUrl = mGameNoticeUrl;
        if (TextUtils.isEmpty(noticeUrl)) {
            noticeUrl = KwaiGameConstant.getDefaultGameNoticeUrl();
        }
        Flog.d(TAG, "gameNotice url:" + noticeUrl);
        return noticeUrl;
    }

    public void reportNoticeResult(int result, String errorMsg) {
        Map<String, String> params = new HashMap<>();
        // Success code 0 is reported as "1"; other codes pass through as text, e.g. -1 becomes
        // "-1".
        params.put("result", result == 0 ? "1" : result + "");
        params.put("errorMsg", errorMsg);
        SDKReport.report("allin_sdk_notice_getservernotice_result", params);
    }

    /**
     * Uses the same code mapping as reportNoticeResult under a different event name, for results
     * handed to a callback.
     */
    public void reportNoticeResultToCp(int result, String errorMsg) {
        Map<String, String> params = new HashMap<>();
        params.put("result", result == 0 ? "1" : result + "");
        params.put("errorMsg", errorMsg);
        SDKReport.report("allin_sdk_notice_notice_result", params);
    }

    /**
     * Opens the notice view through the router, passing the resolved URL and the numeric notice
     * type.
     */
    public void showGameNoticeDialog(NoticeType noticeType) {
        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_GAME_NOTICE)
                .with("game_notice_url", getGameNoticeUrl())
                .with("game_notice_type", noticeType.getType())
                .request();
    }

}
