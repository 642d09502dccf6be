/*
 * Answers a real-name check for the current mock login. It asks the user model for the player's
 * profile with the stored game id and token, then turns the profile's certified flag into a
 * completion callback. Success goes through the user listener, while every failure goes through
 * the separate real-name listener, so a game must register both to hear every outcome. One shared
 * instance serves all callers and keeps no state, and each call starts a fresh request.
 */
package com.kwai.common.mock.certification;

import com.kwai.common.GlobalData;
import com.kwai.common.antiaddict.AllInRealNameListener;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.login.model.MockLoginModel;
import com.kwai.common.mock.user.model.MockUserModel;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.User;
import com.kwai.opensdk.allin.CommonConstant;

/**
 * Mock real-name check: reads the logged-in player's profile and reports whether the player is
 * certified (onCertificationCompletion 0 yes, 1 no). Registering is not simulated: an uncertified
 * player only gets a toast. Failures go to the real-name listener (-100 not logged in, -102
 * request failed).
 */
public class KwaiMockCertification {

    /**
     * Built eagerly, so getInstance never returns null.
     */
    private static final KwaiMockCertification sInstance = new KwaiMockCertification();

    public static KwaiMockCertification getInstance() {
        return sInstance;
    }

    /** isQuery: true for the anti-addiction query, false for real-name registration. */
    public void checkCertify(final boolean isQuery) {
        GameLoginBean gameLogin = MockLoginModel.getInstance().getCurrentGameLogin();
        // Without a current login there is no game token to query with, so the call stops here
        // with the not-logged-in code and sends no request.
        if (gameLogin == null) {
            reportError(CommonConstant.CERTIFICATION_FAILD_NOT_LOGIN, "please first login");
            return;
        }
        MockUserModel.getInstance().requestUserInfo(gameLogin.getGame_id(), gameLogin.getGame_token(),
                new MockUserModel.UserInfoCallback() {
                    @Override
                    public void exception(String error) {
                        reportError(CommonConstant.CERTIFICATION_FAILD_NETWORK_ERROR, error);
                    }

                    @Override
                    public void handleUserInfo(User userInfo) {
                        // A null profile, or one whose own success flag is false, is reported with
                        // the same network error code as a failed request.
                        if (userInfo == null || !userInfo.isSuccess()) {
                            reportError(CommonConstant.CERTIFICATION_FAILD_NETWORK_ERROR, "query user info fail");
                            return;
                        }
                        boolean certificated = userInfo.isCertificated();
                        // The toast fires only for a registration attempt by an uncertified
                        // player; a query stays silent. Both cases still get the completion
                        // callback below.
                        if (!certificated && !isQuery) {
                            ToastManager.showToast(GlobalData.getContext(), "mock real name register, please subpackage test");
                        }
                        AllInUserListener listener = KwaiUserDispatcher.getInstance().getListener();
                        if (listener != null) {
                            listener.onCertificationCompletion(certificated ? 0 : 1,
                                    certificated ? "certificated" : "not certificated");
                        }
                    }
                });
    }

    private void reportError(int code, String msg) {
        AllInRealNameListener listener = KwaiUserDispatcher.getInstance().getRealNameListener();
        if (listener != null) {
            listener.onError(code, msg);
        }
    }
}
