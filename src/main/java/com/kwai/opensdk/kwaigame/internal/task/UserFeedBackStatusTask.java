/*
 * A single shared task whose only work at login is a debug log of the game user id and of whether
 * a passport is stored; the passport is null-checked only to print true or false.
 */
package com.kwai.opensdk.kwaigame.internal.task;

import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.plugins.router.KwaiUserDispatcher;

/**
 * Feedback status of the logged-in user, told of the login once AllInFeedBackClient.register has
 * stored the user's passport.
 */
public class UserFeedBackStatusTask extends TaskDespatchManager.Task {
    private static final String TAG = "UserFeedBackStatusTask";
    private static final UserFeedBackStatusTask INSTANCE = new UserFeedBackStatusTask();

    public static UserFeedBackStatusTask getInstance() {
        return INSTANCE;
    }

    @Override
    public void onLoginSuccess() {
        Flog.d(TAG, "feedback user " + KwaiUserDispatcher.getInstance().getGameUserId()
                + " passport:" + (KwaiUserDispatcher.getInstance().getPassportInfo() != null));
    }
}
