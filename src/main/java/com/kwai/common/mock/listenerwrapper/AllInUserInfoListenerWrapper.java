/*
 * Wraps an AllInUserInfoListener so the user-info result goes to the wrapped listener, when one is
 * set. It is then reported to MockDynamicIntercept under the get-user-info feature pair.
 */
package com.kwai.common.mock.listenerwrapper;

import android.util.Pair;

import com.kwai.common.mock.dynamiccheck.MockDynamicCheckConstant;
import com.kwai.common.mock.dynamiccheck.MockDynamicIntercept;
import com.kwai.common.user.AllInUserInfoListener;
import com.kwai.common.user.User;

/*
    对 {@code AllInUserInfoListener} 监听进行插裝，完成动态检查拦截回调数据存储。
 */
public class AllInUserInfoListenerWrapper implements AllInUserInfoListener {
    //原始的AllInUserInfoListener回调
    private AllInUserInfoListener originListener;

    public AllInUserInfoListenerWrapper(AllInUserInfoListener listener) {
        originListener = listener;
    }

    @Override
    public void onResult(User user) {
        if (originListener != null) {
            originListener.onResult(user);
        }
        // A null user is reported as the string null, which avoids calling toString on it; the
        // report is made even without a wrapped listener.
        MockDynamicIntercept.getInstance().dynamicCheckCallbackLog(MockDynamicCheckConstant.FEATURE_PAIR_GET_USER_INFO, "onResult()",
                Pair.create("user", user == null ? "null" : user.toString()));
    }
}
