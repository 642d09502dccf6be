/*
 * Quick-phone option for the phone-binding screen. It builds its main view once and makes the
 * "another phone" control switch the manager's main type to a matching PhoneBindType.
 */
package com.kwai.opensdk.kwaigame.client.login.logintype;

import android.view.View;

import com.kwai.common.internal.view.FrameView;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class PhoneQuickBindType extends PhoneQuickLoginType {

    /**
     * Cached so the click listener is attached only on the first call.
     */
    private View mainLoginView;

    public PhoneQuickBindType(FrameView frameView, KwaiLoginType kwaiLoginType) {
        super(frameView, kwaiLoginType);

    }

    @Override
    public View getMainLoginView() {
        if (mainLoginView == null) {
            mainLoginView = super.getMainLoginView();
            // BLACK_TAG_QUICK_LOGIN maps to BLACK_TAG, anything else to PHONE. changeMainLoginType
            // ignores the request if a PhoneBindType of that type is already stacked.
            anotherPhoneLoginView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    KwaiLoginTypeManager.getInstance().changeMainLoginType((new PhoneBindType(frameView(),
                            PhoneQuickBindType.this.mKwaiLoginType == KwaiLoginType.BLACK_TAG_QUICK_LOGIN ?
                            KwaiLoginType.BLACK_TAG : KwaiLoginType.PHONE)));
                }
            });
        }
        return mainLoginView;
    }
}
