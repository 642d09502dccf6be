/*
 * Builds and returns a short report under the option's label, giving the current channel from
 * DataUtil and the sub-package market channel from the profile config.
 */
package com.kwai.allin.testsuite.opt;

import android.content.Context;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.utils.DataUtil;

/**
 * <br> ClassName:   ChannelOpt
 */

public class ChannelOpt extends IOpt {
    @Override
    public String getText() {
        return "渠道信息";
    }

    @Override
    public String performClick(Context context) {
        StringBuilder infoBuilder = new StringBuilder();
        addLine(infoBuilder, getText() + ":");
        addLine(infoBuilder, "当前渠道:" + DataUtil.getChannel());
        addLine(infoBuilder, "子包渠道号:" + CommonConfig.getPublishAppMarketFromProfile());
        return infoBuilder.toString();
    }
}
