/*
 * Opens the version change log through the router in the web activity, passing a title, a flag to
 * show the title bar, and a URL chosen by environment. It then returns the option's label.
 */
package com.kwai.allin.testsuite.opt;

import android.content.Context;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;

public class SdkVersionOpt extends IOpt {
    /**
     * Domestic change-log page, used unless GlobalData.isOverseaEnv() is true, in which case the
     * oversea page below is passed instead.
     */
    private static String VERSION_URL = "https://docs.example/sdkdoc/sdkdoc/down/down_domestic/";
    private static String OVERSEA_VERSION_URL = "https://docs.example/sdkdoc/oversea/down/down_domestic/";

    @Override
    public String getText() {
        return "版本更新记录";
    }

    @Override
    public String performClick(Context context) {
        KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
                .with("extra_title", "版本更新记录")
                .with("extra_need_show_title", true)
                .with("extra_url", GlobalData.isOverseaEnv() ? OVERSEA_VERSION_URL : VERSION_URL)
                .request();
        return getText();
    }
}
