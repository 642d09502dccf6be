/*
 * Listener that IUserV2 login and refreshToken take; one object hears every account event, so all
 * nine methods must be implemented.
 */
package com.kwai.common.user;

import com.kwai.common.user.account.AccountModel;
import com.kwai.common.user.account.BindResult;

/** Receives the account events of the player: login, logout, switch, bind and certification. */
public interface AllInUserListener {
    void onSuccess(AccountModel accountModel);

    void onError(int code, String msg);

    void onLogout();

    void onLogoffAccount();

    void onSwitchAccount(AccountModel accountModel);

    /**
     * Bind and unbind pass a code alongside BindResult, which also holds its own result code.
     */
    void onBindResult(int code, BindResult bindResult);

    void onUnBindResult(int code, BindResult bindResult);

    void onCertificationCompletion(int code, String msg);

    void onQueryResult(String result);
}
