/*
 * Runs the mock SMS login as steps that each wait for the previous answer. First comes a code
 * request. Then comes an SMS-code login, or, for a phone with several accounts, a pick through the
 * view followed by a multi-user login; MobileTokenSubscriber handles both answers. That subscriber
 * passes the passport user id and service token to MockLoginModel.login, and the resulting
 * GameLoginBean goes to dispatchLoginResult. isSwitch is carried along the whole chain so the
 * final callback can tell a login from an account switch. Errors go to the user listener's
 * onError, or to the log when no listener is set.
 */
package com.kwai.common.mock.login.presenter;

import android.util.Log;

import com.kwai.common.GlobalData;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.antiaddict.CertificationInfo;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.login.GameToken;
import com.kwai.common.mock.login.IKwaiMockLogin;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.login.bean.MobileCodeRequestResultBean;
import com.kwai.common.mock.login.bean.MobileTokenBean;
import com.kwai.common.mock.login.model.MockLoginModel;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.utils.DataUtil;

/**
 * Drives the mock SMS login: code request, SMS login on the passport (with an account pick when
 * the phone has several), the game login with the passport token, and the report of the result
 * to the user listener.
 */
public class MockLoginPresenter {

    private static final String TAG = "MockLoginPresenter";
    /** The passport sid the mock login uses; also the third-party type of the game login. */
    private static final String SID = "kuaishou.oauth";
    /**
     * Every request sends this fixed country code; there is no way to pass another.
     */
    private static final String NATION_CODE = "+86";

    private final IKwaiMockLogin mView;

    public MockLoginPresenter(IKwaiMockLogin view) {
        mView = view;
    }

    /** Asks for an SMS code; the outcome is only toasted. */
    public void requestMobileCode(String phoneNum) {
        MockLoginModel.getInstance().requestMobileCode(phoneNum, NATION_CODE)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<MobileCodeRequestResultBean>() {
                    @Override
                    public void onResponse(MobileCodeRequestResultBean bean) {
                        // An answer that reports failure shows the server's error_msg; a transport
                        // failure, below, shows the exception message instead.
                        ToastManager.showToast(GlobalData.getContext(),
                                bean.isSuccess() ? "验证码已发送" : "获取验证码失败：" + bean.getError_msg());
                    }

                    @Override
                    public void onFailure(Exception e) {
                        ToastManager.showToast(GlobalData.getContext(), "获取验证码失败：" + e.getMessage());
                    }
                });
    }

    public void smsCodeLogin(final String phoneNum, String smsCode, final boolean isSwitch) {
        // The subscriber keeps the phone number for a possible account pick and the switch flag
        // for the final callback.
        MockLoginModel.getInstance().smsCodeLogin(phoneNum, NATION_CODE, smsCode)
                .subscribe(new MobileTokenSubscriber(phoneNum, isSwitch));
    }

    /** Logs in the account the player picked among the phone's accounts. */
    public void multiUserSelect(String phoneNum, String multiUserToken, String userId, boolean isSwitch) {
        // The picked account comes back through the same subscriber as a plain SMS login, so an
        // answer listing several accounts again would reopen the pick.
        MockLoginModel.getInstance().requestMultiUserSelectToken(phoneNum, multiUserToken, userId, NATION_CODE)
                .subscribe(new MobileTokenSubscriber(phoneNum, isSwitch));
    }

    /**
     * Reports a game login: a failed one to onError, a good one as the session token, then to
     * onSuccess (onSwitchAccount for a switch), the login tasks, the welcome toast and the passport
     * info request.
     */
    public void dispatchLoginResult(GameLoginBean gameLoginBean, boolean isShowWelcome, boolean isSwitch) {
        // Failure is judged by result alone. It is reported to TaskDespatchManager and the
        // listener, and nothing below runs, so no token is handed over.
        if (!gameLoginBean.isSuccess()) {
            TaskDespatchManager.onLoginFail(gameLoginBean.getResult(), gameLoginBean.getErrorMsg());
            reportError(gameLoginBean.getResult(), gameLoginBean.getErrorMsg());
            return;
        }
        GameToken gameToken = new GameToken(gameLoginBean.getGame_id(), gameLoginBean.getGame_token(),
                gameLoginBean.getToken_sign(), false, false, false, gameLoginBean.isNew_user());
        gameToken.setUid(gameLoginBean.getUid());
        gameToken.setRefreshToken(gameLoginBean.getRefresh_token());
        GameLoginBean.CertificationBean certificationBean = gameLoginBean.getCertification();
        // Without a prompt in the answer the token carries no certification info; otherwise all
        // seven values are copied one to one.
        if (certificationBean != null) {
            CertificationInfo certificationInfo = new CertificationInfo();
            certificationInfo.setCanClose(certificationBean.isCanClose());
            certificationInfo.setMessage(certificationBean.getMessage());
            certificationInfo.setSubMessage(certificationBean.getSubMessage());
            certificationInfo.setTitle(certificationBean.getTitle());
            certificationInfo.setSubTitle(certificationBean.getSubTitle());
            certificationInfo.setCertificate(certificationBean.isCertificate());
            certificationInfo.setRemind(certificationBean.isRemind());
            gameToken.setCertificationInfo(certificationInfo);
        }
        // The token is handed to the dispatcher before the listener hears of success, so any code
        // run from that callback comes after the hand-over.
        KwaiUserDispatcher.getInstance().handleGameToken(gameToken);

        // The account the game sees carries only the id, token, sign and new-user flag; the uid,
        // refresh token and certification info stay in the GameToken.
        AccountModel accountModel = new AccountModel();
        accountModel.setSdkUserId(gameToken.getGameId());
        accountModel.setSdkToken(gameToken.getGameToken());
        accountModel.setSdkTokenSign(gameToken.getTokenSign());
        accountModel.setNewUser(gameToken.isNewUser());
        AllInUserListener listener = KwaiUserDispatcher.getInstance().getListener();
        if (listener != null) {
            // true goes to onSwitchAccount and false to onSuccess; both receive the same account
            // model.
            if (isSwitch) {
                listener.onSwitchAccount(accountModel);
            } else {
                listener.onSuccess(accountModel);
            }
        } else {
            Log.e(TAG, "login success but listener is null");
        }
        // The login tasks run even when no listener was set, because a missing listener is only
        // logged.
        TaskDespatchManager.onLoginSuccess();
        if (isShowWelcome) {
            mView.showWelcome(gameLoginBean.getGame_id());
        }
        // Started last and not awaited here; the SDK version is the only argument this class
        // supplies.
        MockLoginModel.getInstance().requestPassportInfo(DataUtil.getSDKVersion());
    }

    private void reportError(int code, String msg) {
        AllInUserListener listener = KwaiUserDispatcher.getInstance().getListener();
        if (listener != null) {
            listener.onError(code, msg);
        } else {
            Log.e(TAG, "login error " + code + " " + msg + ", listener is null");
        }
    }

    /**
     * Handles a passport login answer: several accounts open the account pick, one account goes on
     * to the game login with its service token.
     */
    private class MobileTokenSubscriber implements KwaiHttp.KwaiHttpSubscriber<MobileTokenBean> {
        private final String mPhoneNum;
        private final boolean mIsSwitch;

        MobileTokenSubscriber(String phoneNum, boolean isSwitch) {
            mPhoneNum = phoneNum;
            mIsSwitch = isSwitch;
        }

        @Override
        public void onResponse(MobileTokenBean bean) {
            // Checked first, so an answer listing several accounts never reaches the result check;
            // the view gets the phone number and multi-user token that multiUserSelect needs.
            if (bean.isMultiUser()) {
                mView.showMultiUserSelect(bean.getUserInfos(), mPhoneNum, bean.getMultiUserToken());
                return;
            }
            if (!bean.isSuccess()) {
                reportError(bean.getResult(), bean.getError_msg());
                return;
            }
            MockLoginModel.getInstance().login(SID, String.valueOf(bean.getUserId()), bean.getServiceToken(),
                    new MockLoginModel.LoginCallback() {
                        @Override
                        public void loginSuccess(GameLoginBean gameLogin) {
                            // A login through this path always shows the welcome.
                            dispatchLoginResult(gameLogin, true, mIsSwitch);
                        }

                        @Override
                        public void loginFailed(String error) {
                            // Game login failures reach here without a server code, so -1 is used,
                            // as for transport failures below.
                            reportError(-1, error);
                        }
                    });
        }

        @Override
        public void onFailure(Exception e) {
            reportError(-1, e.getMessage());
        }
    }
}
