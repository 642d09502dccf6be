/*
 * Contract for starting a subscription renewal from a RenewalModel, either directly or with the
 * plugin's own UI, and for listing supported providers synchronously or through a listener.
 */
package com.kwai.common.plugins.interfaces;

import android.app.Activity;

import com.kwai.common.pay.AllInPaySupportProviderListener;
import com.kwai.common.renewal.RenewalModel;

import java.util.List;

/** The channel's auto-renewal (subscription agreement) plugin. */
public interface IAutoRenewal {
    List<Integer> getSupportProvider();

    void getSupportProvider(AllInPaySupportProviderListener listener);

    void renewal(Activity activity, RenewalModel model);

    void renewalWithUI(Activity activity, RenewalModel model);
}
