/*
 * Keeps the mock login's user profile and builds anti-addiction status requests from the current
 * game login. MockLoginModel supplies the game id and token. requestUserInfo answers from the kept
 * profile when the id matches, and otherwise asks the user host and keeps only a successful
 * answer. clearUserInfo drops the kept profile, so the next lookup goes to the server.
 */
package com.kwai.common.mock.user.model;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.login.model.MockLoginModel;
import com.kwai.common.mock.user.bean.UserStatusBean;
import com.kwai.common.mock.user.request.UserStatusRequest;
import com.kwai.common.user.User;
import com.kwai.common.user.request.UserInfoRequest;

/**
 * The mock login's user data: the player's profile (kept until logout) and anti-addiction status.
 */
public class MockUserModel {

    public interface UserInfoCallback {
        void exception(String error);

        void handleUserInfo(User userInfo);
    }

    /**
     * Created eagerly at class load, so getInstance always returns the same object.
     */
    private static final MockUserModel sInstance = new MockUserModel();

    /**
     * The last profile whose answer passed isSuccess. requestUserInfo replaces it on success and
     * clearUserInfo sets it to null. It is not synchronized.
     */
    private User mUserInfo;

    private MockUserModel() {
    }

    public static MockUserModel getInstance() {
        return sInstance;
    }

    /** The status request of the current login, or null when nobody is logged in. */
    public KwaiHttp.KwaiHttpDescriber<UserStatusBean> requestUserStatus(String action, String duration) {
        // Without a current game login there is no id or token to send, so the caller gets null
        // and must check for it.
        GameLoginBean gameLogin = MockLoginModel.getInstance().getCurrentGameLogin();
        if (gameLogin == null) {
            return null;
        }
        // Returns the describer without subscribing. The caller subscribes, as requestUserInfo
        // does with its own describer.
        return KwaiHttp.ins().create(UserStatusRequest.class).requestUserStatus(CommonConfig.getInstance().getAppId(),
                gameLogin.getGame_id(), gameLogin.getGame_token(), action, duration);
    }

    /**
     * The profile of the game id: the kept one when it belongs to that id, otherwise asked of the
     * user host (a successful answer is kept).
     */
    public void requestUserInfo(final String gameId, String gameToken, final UserInfoCallback callback) {
        // A hit needs a non-null gameId equal to the kept profile's game id. A null gameId always
        // goes to the network. On a hit the callback runs at once, before this method returns.
        if (mUserInfo != null && gameId != null && gameId.equals(mUserInfo.getGame_id())) {
            callback.handleUserInfo(mUserInfo);
            return;
        }
        KwaiHttp.ins().create(UserInfoRequest.class).requestUserInfo(CommonConfig.getInstance().getAppId(), gameId, gameToken)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<User>() {
                    @Override
                    public void onResponse(User user) {
                        // A null or unsuccessful answer is not kept and does not clear an older
                        // kept profile. It is still handed to the callback, so handleUserInfo may
                        // receive null.
                        if (user != null && user.isSuccess()) {
                            mUserInfo = user;
                        }
                        callback.handleUserInfo(user);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // The exception's message can be null, and it is passed on unchanged.
                        callback.exception(e.getMessage());
                    }
                });
    }

    public void clearUserInfo() {
        mUserInfo = null;
    }
}
