/*
 * Lists whether each of ten plugin capabilities is available, one line per plugin, under the
 * option's label. Each line has the form "label support==>result". The result comes from
 * AllInSDKClient.apiAvailable, called with the name of the matching ApiCode.plugin constant.
 * Nothing is cached, so every click queries availability again.
 */
package com.kwai.allin.testsuite.opt;

import android.content.Context;

import com.kwai.common.ApiCode;
import com.kwai.opensdk.allin.client.AllInSDKClient;

public class PluginOpt extends IOpt {
    @Override
    public String getText() {
        return "插件能力";
    }

    @Override
    public String performClick(Context context) {
        StringBuilder infoBuilder = new StringBuilder();
        addLine(infoBuilder, getText() + ":");
        // The key passed is the enum constant's name(), so renaming a constant changes the string
        // queried. The returned value is appended through string conversion. A new plugin needs
        // another line in this same format.
        addLine(infoBuilder, "自动续费 support" + "==>" + AllInSDKClient.apiAvailable(ApiCode.plugin.AutoRenewal.name()));
        addLine(infoBuilder, "导流 support" + "==>" + AllInSDKClient.apiAvailable(ApiCode.plugin.KBox.name()));
        addLine(infoBuilder, "系统录屏 support" + "==>" + AllInSDKClient.apiAvailable(ApiCode.plugin.SystemVideoRecordPlugin.name()));
        addLine(infoBuilder, "游戏录屏 support" + "==>" + AllInSDKClient.apiAvailable(ApiCode.plugin.GameVideoRecordPlugin.name()));
        addLine(infoBuilder, "观看直播 support" + "==>" + AllInSDKClient.apiAvailable(ApiCode.plugin.LiveRoomImpl.name()));
        addLine(infoBuilder, "一键直播 support" + "==>" + AllInSDKClient.apiAvailable(ApiCode.plugin.GameLiveApi.name()));
        addLine(infoBuilder, "三方分享 support" + "==>" + AllInSDKClient.apiAvailable(ApiCode.plugin.ShareImpl.name()));
        addLine(infoBuilder, "快手分享 support" + "==>" + AllInSDKClient.apiAvailable(ApiCode.plugin.ShareManager.name()));
        addLine(infoBuilder, "广告 support" + "==>" + AllInSDKClient.apiAvailable(ApiCode.plugin.AdImpl.name()));
        addLine(infoBuilder, "推送 support" + "==>" + AllInSDKClient.apiAvailable(ApiCode.plugin.PushImpl.name()));
        return infoBuilder.toString();
    }
}
