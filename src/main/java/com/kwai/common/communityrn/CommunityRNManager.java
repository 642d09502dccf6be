/*
 * Process-wide singleton for the community session's game id, role level and unread count.
 * reStartWithGameInfo copies the id and level from KwaiUserDispatcher and zeroes the count, and
 * getLastMsgCount reads the count. Both methods lock the same instance, so a reader never sees the
 * count in the middle of a restart.
 */
package com.kwai.common.communityrn;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.plugins.router.KwaiUserDispatcher;

/**
 * Holds the state of the game community page: the game info it was last started with and the
 * unread message count it last reported.
 */
public class CommunityRNManager {

    private static final String TAG = "CommunityRNManager";
    private static final CommunityRNManager sInstance = new CommunityRNManager();

    /**
     * Starting values until the first restart: an empty id, level "0" and a count of 0.
     */
    private String mGameId = "";
    private String mRoleLevel = "0";
    private int mLastMsgCount = 0;

    private CommunityRNManager() {
    }

    public static CommunityRNManager getInstance() {
        return sInstance;
    }

    /**
     * Starts the community over with the current game id and role level. The unread count belongs
     * to the previous session, so it is cleared.
     */
    public synchronized void reStartWithGameInfo() {
        mGameId = KwaiUserDispatcher.getInstance().getGameId();
        mRoleLevel = KwaiUserDispatcher.getInstance().getGameRoleLevel();
        mLastMsgCount = 0;
        Flog.d(TAG, "reStartWithGameInfo gameId:" + mGameId + " roleLevel:" + mRoleLevel);
    }

    public synchronized int getLastMsgCount() {
        return mLastMsgCount;
    }
}
