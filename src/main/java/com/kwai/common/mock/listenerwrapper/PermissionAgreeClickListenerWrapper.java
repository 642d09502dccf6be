/*
 * Wraps a PermissionRemindManager.PermissionAgreeClickListener so an agree click reaches the
 * wrapped listener, when set. The click is then reported to MockDynamicIntercept under the
 * permission-listener feature pair.
 */
package com.kwai.common.mock.listenerwrapper;

import com.kwai.common.mock.dynamiccheck.MockDynamicCheckConstant;
import com.kwai.common.mock.dynamiccheck.MockDynamicIntercept;
import com.kwai.common.permission.PermissionRemindManager;

/**
 * {@code PermissionAgreeClickListenerWrapper}拦截同意监听的回调调试拦截。
 * 用于动态拦截{@code PermissionRemindManager.PermissionAgreeClickListener}的回调调试拦截。
 */
public class PermissionAgreeClickListenerWrapper implements PermissionRemindManager.PermissionAgreeClickListener {
    //原始的PermissionAgreeClickListener回调
    private PermissionRemindManager.PermissionAgreeClickListener originListener;

    public PermissionAgreeClickListenerWrapper(PermissionRemindManager.PermissionAgreeClickListener listener) {
        originListener = listener;
    }

    @Override
    public void onAgree() {
        if (originListener != null) {
            originListener.onAgree();
        }
        // onAgree carries no data, so the report holds only the feature pair and the callback
        // name.
        MockDynamicIntercept.getInstance().dynamicCheckCallbackLog(MockDynamicCheckConstant.FEATURE_PAIR_PERMISSION_LISTENER, "onAgree()");
    }
}
