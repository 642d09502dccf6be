/*
 * Wraps an AllInUserListener so login, switch, bind, certification, error, logout and logoff
 * callbacks reach the wrapped listener first. Each is then reported to MockDynamicIntercept under
 * its own feature pair. Account models are turned into text through a helper that copes with null
 * and with a failing toString. The wrapped listener may be null, in which case only the reports
 * happen. Every callback except onQueryResult produces a report.
 */
package com.kwai.common.mock.listenerwrapper;

import android.util.Pair;

import com.kwai.common.mock.dynamiccheck.MockDynamicCheckConstant;
import com.kwai.common.mock.dynamiccheck.MockDynamicIntercept;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.user.account.BindResult;

/*
    对 {@code AllInUserListener} 监听进行插裝，完成动态检查拦截回调数据存储。
 */
public class AllinUserListenerWrapper implements AllInUserListener {
    //原始的AllInUserListener回调
    AllInUserListener originListener;

    public AllinUserListenerWrapper(AllInUserListener listener) {
        originListener = listener;
    }

    /**
     * Returns "null" for a null model and the model's toString otherwise. It returns an empty
     * string if toString throws, so a broken model never stops the report.
     */
    private String getAccountString(AccountModel accountModel) {
        try {
            return accountModel == null ? "null" : accountModel.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onBindResult(int code, BindResult bindResult) {
        if (originListener != null) {
            originListener.onBindResult(code, bindResult);
        }
        // Bind and unbind results share the account-binding feature pair and are told apart only
        // by the callback name.
        MockDynamicIntercept.getInstance().dynamicCheckCallbackLog(MockDynamicCheckConstant.FEATURE_PAIR_ACCOUNT_BIND_USER_ACCOUNT, "onBindResult()",
                Pair.create("code", code),
                Pair.create("bindResult", bindResult == null ? "null" : bindResult.toString()));
    }

    @Override
    public void onCertificationCompletion(int code, String msg) {
        if (originListener != null) {
            originListener.onCertificationCompletion(code, msg);
        }
        MockDynamicIntercept.getInstance().dynamicCheckCallbackLog(MockDynamicCheckConstant.FEATURE_PAIR_CERTIFICATION, "onCertificationCompletion()",
                Pair.create("code", code),
                Pair.create("msg", msg));
    }

    @Override
    public void onError(int code, String msg) {
        if (originListener != null) {
            originListener.onError(code, msg);
        }
        // Reported under the general user-listener feature pair rather than a per-operation pair.
        MockDynamicIntercept.getInstance().dynamicCheckCallbackLog(MockDynamicCheckConstant.FEATURE_PAIR_ALLINUSELISTENER, "onError()",
                Pair.create("code", code),
                Pair.create("msg", msg));
    }

    @Override
    public void onLogoffAccount() {
        if (originListener != null) {
            originListener.onLogoffAccount();
        }
        // There are no arguments, so only the feature pair and the callback name are reported.
        MockDynamicIntercept.getInstance().dynamicCheckCallbackLog(MockDynamicCheckConstant.FEATURE_PAIR_LOGOFF_ACCOUNT, "onLogoffAccount()");
    }

    @Override
    public void onLogout() {
        if (originListener != null) {
            originListener.onLogout();
        }
        MockDynamicIntercept.getInstance().dynamicCheckCallbackLog(MockDynamicCheckConstant.FEATURE_PAIR_LOGOUT, "onLogout()");
    }

    /**
     * Only forwards the result; unlike the other callbacks it sends no report to
     * MockDynamicIntercept.
     */
    @Override
    public void onQueryResult(String result) {
        if (originListener != null) {
            originListener.onQueryResult(result);
        }
    }

    @Override
    public void onSuccess(AccountModel accountModel) {
        if (originListener != null) {
            originListener.onSuccess(accountModel);
        }
        // Login success is reported under the login pair, with text from getAccountString, so a
        // null model yields "null".
        MockDynamicIntercept.getInstance().dynamicCheckCallbackLog(MockDynamicCheckConstant.FEATURE_PAIR_LOGIN, "onSuccess()",
                Pair.create("accountModel", getAccountString(accountModel)));
    }

    @Override
    public void onSwitchAccount(AccountModel accountModel) {
        if (originListener != null) {
            originListener.onSwitchAccount(accountModel);
        }
        // Uses the same text conversion as onSuccess, but under the switch-account pair.
        MockDynamicIntercept.getInstance().dynamicCheckCallbackLog(MockDynamicCheckConstant.FEATURE_PAIR_SWITCH_ACCOUNT, "onSwitchAccount()",
                Pair.create("accountModel",getAccountString(accountModel)));
    }

    @Override
    public void onUnBindResult(int code, BindResult bindResult) {
        if (originListener != null) {
            originListener.onUnBindResult(code, bindResult);
        }
        MockDynamicIntercept.getInstance().dynamicCheckCallbackLog(MockDynamicCheckConstant.FEATURE_PAIR_ACCOUNT_BIND_USER_ACCOUNT, "onUnBindResult()",
                Pair.create("code", code),
                Pair.create("bindResult", bindResult == null ? "null" : bindResult.toString()));
    }
}
