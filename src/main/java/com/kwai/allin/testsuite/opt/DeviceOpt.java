/*
 * Returns a multi-line device report under the option's label, one addLine per value: model,
 * device id, network type and OAID. The network type is the only value that uses the passed
 * Context.
 */
package com.kwai.allin.testsuite.opt;

import android.content.Context;

import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NetworkUtil;

/**
 * <br> ClassName:   DeviceOpt
 */

public class DeviceOpt extends IOpt {
    @Override
    public String getText() {
        return "设备信息";
    }

    @Override
    public String performClick(Context context) {
        StringBuilder infoBuilder = new StringBuilder();
        addLine(infoBuilder, getText() + ":");
        addLine(infoBuilder, "设备名称:" + DataUtil.getDeviceModel());
        addLine(infoBuilder, "设备ID:" + DataUtil.getDeviceId());
        addLine(infoBuilder, "网络类型:" + NetworkUtil.getNetWorkType(context));
        addLine(infoBuilder, "OAID:" + DataUtil.getOaId());
        return infoBuilder.toString();
    }
}
