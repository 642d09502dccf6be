/*
 * Phone-number login option whose behaviour depends on the KwaiLoginType it is given, either PHONE
 * or BLACK_TAG. It builds on the input views from BasePhoneLoginType. The main view gets a
 * type-specific hint and logs a show event each time it is requested. The quick view inflates a
 * type-specific layout whose throttled click starts login(). Number lookup callbacks do nothing
 * here.
 */
package com.kwai.opensdk.kwaigame.client.login.logintype;

import android.view.LayoutInflater;
import android.view.View;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.view.ThrottleClickView;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.login.logintype.base.BasePhoneLoginType;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;

public class PhoneLoginType extends BasePhoneLoginType {

    /**
     * Kept here because getLoginType returns it, and it selects the hint, the quick layout and the
     * reported value.
     */
    private KwaiLoginType mKwaiLoginType;

    public PhoneLoginType(FrameView frameView, KwaiLoginType kwaiLoginType) {
        super(frameView, kwaiLoginType);
        this.mKwaiLoginType = kwaiLoginType;
    }

    @Override
    public View getMainLoginView() {
        View view = super.getMainLoginView();
        // BLACK_TAG uses the "input num" string, every other type the generic hint; the report
        // sends mobile_login_type "1" for BLACK_TAG, "0" otherwise.
        if(super.mPhoneNumET != null){
            super.mPhoneNumET.setHint(mKwaiLoginType == KwaiLoginType.BLACK_TAG ?
                    ResourceManager.getString(activity(), "kwai_opensdk_phone_input_num") :
                    ResourceManager.getString(activity(), "kwai_opensdk_phone_input_hint"));
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile_login_type", mKwaiLoginType == KwaiLoginType.BLACK_TAG ? "1" : "0");
        Statics.logLoginShowOrClick("allin_sdk_login_phone_number_input_show", map);
        return view;
    }

    @Override
    protected void onGetPhoneError(int errorCode, String errorMsg) {

    }

    @Override
    protected void onGetPhoneNum(final String phoneNum) {

    }

    @Override
    public int getSubLoginBtnDrawable() {
        return ResourceManager.findDrawableByName(activity(), "kwai_third_kwai");
    }

    @Override
    public View getSubLoginView() {
        return super.getSubLoginView();
    }

    @Override
    public KwaiLoginType getLoginType() {
        return mKwaiLoginType;
    }

    @Override
    public View getQuickLoginView() {
        // The base result is discarded; the view returned is the one inflated below.
        super.getQuickLoginView();

        final View view;

        // PHONE gets the Kwai-styled layout, every other type the phone layout.
        if (mKwaiLoginType == KwaiLoginType.PHONE) {
            view = LayoutInflater.from(activity()).inflate(ResourceManager.findLayoutByName(activity(), "view_quick_login_kwai"), null);
        } else {
            view = LayoutInflater.from(activity()).inflate(ResourceManager.findLayoutByName(activity(), "view_quick_login_phone"), null);
        }

        // Clicks go through a 1500 ms throttle timeout before login() runs.
        ThrottleClickView.with(view).timeOut(1500).click(new ThrottleClickView.ClickListener() {
            @Override
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                login();
            }
        });
        return view;
    }

    @Override
    public String getTxtInMainLoginType() {
        return "";
    }

}
