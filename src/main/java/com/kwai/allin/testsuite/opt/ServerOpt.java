/*
 * Lists the server hosts in use under the option's label, picking each host's test or online
 * constant by the isUserTest flag.
 */
package com.kwai.allin.testsuite.opt;

import android.content.Context;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;

/**
 * <br> Description: 服务器地址
 */

public class ServerOpt extends IOpt {

    @Override
    public String getText() {
        return "服务器地址";
    }

    @Override
    public String performClick(Context context) {
        StringBuilder infoBuilder = new StringBuilder();
        addLine(infoBuilder, getText() + ":");
        // In the oversea environment only the main and payment hosts are listed. Otherwise the
        // payment gateway and quick login hosts are added, four lines in all. Both branches read
        // the same first two constants, so the environment changes how many hosts appear, not the
        // values of those two.
        if (GlobalData.isOverseaEnv()) {
            addLine(infoBuilder, KwaiGameConstant.isUserTest ? KwaiGameConstant.HOST_TEST : KwaiGameConstant.HOST_ONLINE);
            addLine(infoBuilder, KwaiGameConstant.isUserTest ? KwaiGameConstant.HOST_PAY_TEST : KwaiGameConstant.HOST_PAY_ONLINE);
        } else {
            addLine(infoBuilder, KwaiGameConstant.isUserTest ? KwaiGameConstant.HOST_TEST : KwaiGameConstant.HOST_ONLINE);
            addLine(infoBuilder, KwaiGameConstant.isUserTest ? KwaiGameConstant.HOST_PAY_TEST : KwaiGameConstant.HOST_PAY_ONLINE);
            addLine(infoBuilder, KwaiGameConstant.isUserTest ? KwaiGameConstant.HOST_PAY_GATEWAY_TEST : KwaiGameConstant.HOST_PAY_GATEWAY_ONLINE);
            addLine(infoBuilder, KwaiGameConstant.isUserTest ? KwaiGameConstant.HOST_QUICK_LOGIN_TEST : KwaiGameConstant.HOST_QUICK_LOGIN_ONLINE);
        }
        return infoBuilder.toString();
    }
}
