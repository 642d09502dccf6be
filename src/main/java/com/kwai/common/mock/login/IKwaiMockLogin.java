/*
 * Screen callbacks that the presenter drives: an account pick when a phone has several accounts,
 * and a welcome after a game login.
 */
package com.kwai.common.mock.login;

import com.kwai.common.mock.login.bean.MobileTokenBean;

import java.util.List;

/** The mock login screen, as its presenter drives it. */
public interface IKwaiMockLogin {
    /** Lets the player pick one of the phone's accounts. */
    void showMultiUserSelect(List<MobileTokenBean.UserInfosBean> userInfosBeanList, String phoneNum, String multiUserToken);

    /**
     * The presenter passes the new session's game id here, not a display name.
     */
    void showWelcome(String name);
}
