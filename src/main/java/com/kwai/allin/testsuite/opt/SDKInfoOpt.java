/*
 * Reports the IP for the given Context and the SDK version from DataUtil, under the option's
 * label. The build label is fixed text, not read from any source.
 */
package com.kwai.allin.testsuite.opt;

import android.content.Context;

import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.IPUtil;

public class SDKInfoOpt extends IOpt {
    @Override
    public String getText() {
        return "SDK基础信息";
    }

    @Override
    public String performClick(Context context) {
        StringBuilder infoBuilder = new StringBuilder();
        addLine(infoBuilder, getText() + ":");
        addLine(infoBuilder, "IP:" + IPUtil.getIP(context));
        addLine(infoBuilder, "SDK版本号:" + DataUtil.getSDKVersion());
        addLine(infoBuilder, "SDK构建号:beta");
        return infoBuilder.toString();
    }
}
