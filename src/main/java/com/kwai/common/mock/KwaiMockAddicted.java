/*
 * Stands in for the anti-addiction plugin in mock mode. Only syncAntiAddictStatus does real work:
 * it queries the user status through MockUserModel. On a successful reply that carries addiction
 * data, it copies that data into an AddictionInfo and pushes it to the delegate held by
 * KwaiAntiAddictionDispatcher. The other two methods log, and one of them also shows a toast in
 * mock mode.
 */
package com.kwai.common.mock;

import com.kwai.common.GlobalData;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.AllInAntiAddictDelegate;
import com.kwai.common.antiaddict.KwaiAntiAddictionDispatcher;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.user.bean.UserStatusBean;
import com.kwai.common.mock.user.model.MockUserModel;
import com.kwai.common.plugins.interfaces.IAddicted;

public class KwaiMockAddicted implements IAddicted {

    private static final String TAG = "KwaiMockAddicted";

    @Override
    public void enableCustomUI(boolean enable) {
        Flog.d(TAG, "call mock enableCustomUI :" + enable);
        // The toast appears only when MockSDKClient reports mock mode; otherwise the call is just
        // logged.
        if (MockSDKClient.isMock()) {
            ToastManager.showToast(GlobalData.getContext(),"mock enable custom ui enable :" + enable + " , please subpackage test");
        }
    }

    @Override
    public void registerAntiAddictDelegate(AllInAntiAddictDelegate delegate) {
        // The delegate is not stored here, so updates from syncAntiAddictStatus reach only
        // whichever delegate KwaiAntiAddictionDispatcher already holds.
        Flog.d(TAG, "call mock registerAntiAddictDelegate");
    }

    @Override
    public void syncAntiAddictStatus() {
        Flog.d(TAG, "call mock syncAntiAddictStatus");
        // Asks for the status with action QUERY and the argument "0"; a null describer means no
        // request is made and nothing is dispatched.
        KwaiHttp.KwaiHttpDescriber<UserStatusBean> data = MockUserModel.getInstance().requestUserStatus("QUERY", "0");
        if (data != null) {
            data.subscribe(new KwaiHttp.KwaiHttpSubscriber<UserStatusBean>() {
                // A failed request is dropped silently: no log and no delegate call.
                @Override
                public void onFailure(Exception e) {

                }

                @Override
                public void onResponse(UserStatusBean bean) {
                    Flog.d(TAG, "mock syncAntiAddictStatus onResponse :" + bean.isSuccess());
                    if (bean.isSuccess()) {
                        UserStatusBean.ActionsBean.AddictionBean addiction = bean.getActions().getAddiction();
                        Flog.d(TAG, "mock syncAntiAddictStatus AddictionBean :" +  addiction);
                        if (addiction != null) {
                            AddictionInfo addictionInfo = new AddictionInfo();
                            addictionInfo.setStatus(addiction.getStatus());
                            addictionInfo.setRemindStatus(addiction.getRemind_status());
                            addictionInfo.setMessage(addiction.getMessage());
                            // The interval comes from the top level of the reply. The close,
                            // anonymous and remind-way values come from its actions block, and
                            // status, remind status and message come from the addiction block.
                            addictionInfo.setInterval(bean.getInterval());
                            addictionInfo.setCanClose(bean.getActions().isCanClose());
                            addictionInfo.setAnonymous(bean.getActions().isAnonymous());
                            addictionInfo.setRemindWay(bean.getActions().getRemind_way().getType());
                            // With no delegate registered, the built info is simply discarded.
                            if (KwaiAntiAddictionDispatcher.getIns().getDelegate() != null) {
                                KwaiAntiAddictionDispatcher.getIns().getDelegate().didAddictInfoUpdate(addictionInfo);
                            }
                        }
                    }
                }
            });
        }

    }
}
