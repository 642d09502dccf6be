/*
 * Mock auto-renewal plugin that drives the renewal agreement flow through MockPayModel. renewal
 * sends every RenewalModel field to the agreement-apply request. On success it opens the returned
 * agreement info as a URI in whatever app handles ACTION_VIEW. The listener overload of
 * getSupportProvider reads providers from the agreement config request, while the no-argument
 * overload returns a fixed list. renewalWithUI only shows a toast in mock mode.
 */
package com.kwai.common.mock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.pay.MockPayModel;
import com.kwai.common.mock.pay.bean.PayAgreementApplyBean;
import com.kwai.common.mock.pay.bean.PayAgreementConfigBean;
import com.kwai.common.pay.AllInPaySupportProviderListener;
import com.kwai.common.plugins.interfaces.IAutoRenewal;
import com.kwai.common.renewal.RenewalModel;

import java.util.ArrayList;
import java.util.List;

public class KwaiMockAutoRenewal implements IAutoRenewal {

    private String TAG = KwaiMockAutoRenewal.class.getSimpleName();

    @Override
    public List<Integer> getSupportProvider() {
        Flog.d(TAG, "mock getSupportProvider");
        // A fixed list holding 1 and 2, in that order. No request is made, unlike the listener
        // overload below.
        List<Integer> provides = new ArrayList<>();
        provides.add(1);
        provides.add(2);
        return provides;
    }

    @Override
    public void renewal(final Activity activity, RenewalModel model) {
        Flog.d(TAG, "mock renewal");
        // Arguments are passed by position in the order requestPayAgreementApply declares them, so
        // swapping two arguments of the same type would compile without error.
        KwaiHttp.KwaiHttpDescriber<PayAgreementApplyBean> data = MockPayModel.getInstance().requestPayAgreementApply(model.getChannel(), model.getProvider(), model.getProductId(),
                model.getProductName(), model.getDays(), model.getPrice(), model.getFirstPrice(),
                model.getRoleId(), model.getRoleName(), model.getServerId(), model.getServerName(),
                model.getUserIp(), model.getNotifyUrl(), model.getExtension(), model.getSign());
        data.subscribe(new KwaiHttp.KwaiHttpSubscriber<PayAgreementApplyBean>() {

            // Both a failed request and a non-success reply are only logged; the caller of renewal
            // receives no callback either way.
            @Override
            public void onFailure(Exception e) {
                Flog.d(TAG, "mock renewal onFailure ：" + e.getMessage());
            }

            @Override
            public void onResponse(PayAgreementApplyBean bean) {
                Flog.d(TAG, "mock renewal onResponse ：" + bean.isSuccess());
                if (bean.isSuccess()) {
                    try {
                        Flog.d(TAG, "mock renewal onResponse getAgreement_info：" + bean.getData().getAgreement_info());
                        Uri uri = Uri.parse(bean.getData().getAgreement_info());
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // FLAG_ACTIVITY_NEW_TASK asks Android to start the viewer as a new task
                        // rather than inside the caller's stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }catch (Exception e) {
                        // If no installed app can handle the URI, startActivity throws here; the
                        // error is logged, not rethrown.
                        Flog.e("KwaiMockAutoRenewal", Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    @Override
    public void renewalWithUI(Activity activity, RenewalModel model) {
        Flog.d(TAG, "mock renewalWithUI");
        // Shows only a toast in mock mode; no renewal request is made.
        if (MockSDKClient.isMock()){
            ToastManager.showToast(activity, "please subpackage test");
        }
    }

    @Override
    public void getSupportProvider(final AllInPaySupportProviderListener listener) {
        Flog.d(TAG, "mock getSupportProvider");
        KwaiHttp.KwaiHttpDescriber<PayAgreementConfigBean> data = MockPayModel.getInstance().requestAgreement();
        data.subscribe(new KwaiHttp.KwaiHttpSubscriber<PayAgreementConfigBean>() {

            @Override
            public void onFailure(Exception e) {
                Flog.d(TAG, "mock getSupportProvider onFailure ：" + e.getMessage());
            }

            @Override
            public void onResponse(PayAgreementConfigBean bean) {
                Flog.d(TAG, "mock getSupportProvider onResponse ：" + bean.isSuccess());
                // If the request fails or the reply is not a success, the listener is never
                // called, so a caller waiting on it gets nothing.
                if (bean.isSuccess()) {
                    if (listener != null) {
                        listener.onHandlePaySupportProviders(bean.getData().getConfig());
                    }
                }
            }
        });
    }
}
