/*
 * Shows the current account details. performClick asks the SDK client for user info. When the
 * listener receives the User, the code builds a text block with the game id and the user
 * serialized to JSON, then shows it in the test suite dialog.
 */
package com.kwai.allin.testsuite.opt;

import android.content.Context;

import com.kwai.allin.testsuite.TestSuiteDialog;
import com.kwai.common.internal.gson.Gson;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllInUserInfoListener;
import com.kwai.common.user.User;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;

/**
 * <br> ClassName:   AccountOpt
 * <br> Description: 查看当前账号信息
 */

public class AccountOpt extends IOpt {

    @Override
    public String getText() {
        return "账号信息";
    }

    @Override
    public String performClick(final Context context) {
        AllInSDKClient.getUserInfo(new AllInUserInfoListener() {
            @Override
            public void onResult(User user) {

                // Building the text and showing the dialog are posted to the UI thread, since
                // Android views must be touched there.
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder infoBuilder = new StringBuilder();
                        addLine(infoBuilder, getText() + ":");
                        addLine(infoBuilder, "gameId:" + KwaiUserDispatcher.getInstance().getGameId());
                        addLine(infoBuilder, "用户信息:" + new Gson().toJson(user));
                        TestSuiteDialog.getInstance(context).showLog(infoBuilder.toString());
                    }
                });
            }
        });
        // The result arrives later through the listener, so no text is returned here.
        return "";
    }
}
