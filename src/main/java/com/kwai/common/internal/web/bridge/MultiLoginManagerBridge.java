/*
 * Opens the multi-login management page in the SDK's web activity when a page sends multiLogin.
 * The target URL comes from KwaiGameConstant, overseas or domestic depending on
 * GlobalData.isOverseaEnv(). The title text is loaded from the string resource
 * allin_multi_login_title. The request URL is only logged and never parsed, and no callback is
 * sent to the calling page.
 */
package com.kwai.common.internal.web.bridge;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.web.BaseJSBridge;
import com.kwai.common.internal.web.BaseWebView;

/**
 * 拉起一个联运SDK的多端登录管理页面
 *
 */
public class MultiLoginManagerBridge extends BaseJSBridge {

    private static final String TAG = "MultiLoginManagerBridge";
    public static final String COMMAND = "multiLogin";

    @Override
    public void executeIFrameJS(final BaseWebView baseWebView, final String url) {
        Flog.d(TAG, "url:" + url);
        String multiLoginManagerUrl;
        if(GlobalData.isOverseaEnv()){
            multiLoginManagerUrl = KwaiGameConstant.getOverseaMultiLoginManagerUrl();
        }else{
            multiLoginManagerUrl = KwaiGameConstant.getMultiLoginManagerUrl();
        }
        // The router is asked for the ACTIVITY_WEB target with its title shown. request() is
        // called without a response handler, so nothing waits for the page to close.
        KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
                .with("extra_title", ResourceManager.getString(baseWebView.getContext(), "allin_multi_login_title"))
                .with("extra_need_show_title", true)
                .with("extra_url", multiLoginManagerUrl)
                .request();
    }


    @Override
    public String getBridgeCommand() {
        return COMMAND;
    }
}
