/*
 * Hosts the change-phone flow in a frame view: ChangePhonePresenter holds the logic, and this
 * class supplies the IChangePhoneView operations the presenter calls back. On attach, the current
 * phone is read from the params under KEY_PHONE and the presenter is created. Then the layout is
 * inflated, the close and back buttons are wired, the presenter is asked to show its first content
 * view and a show event is reported. The presenter swaps step views into the container through
 * updateContentView and toggles the back button. Success returns uid and phone as JSON through the
 * router callback, and finish releases the presenter.
 */
package com.kwai.opensdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.view.TipDialog;
import com.kwai.opensdk.bind.changephone.ChangePhonePresenter;
import com.kwai.opensdk.bind.changephone.IChangePhoneView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneView extends FrameView implements IChangePhoneView {

    public static final String KEY_PHONE = "phone";

    private static final String TAG = "ChangePhoneView";

    private View mRootView;
    private View mBackBtn;
    private RelativeLayout mContainerView;
    private TextView mTitleTV;

    private ChangePhonePresenter mChangePhonePresenter;

    private String mPhone;

    /**
     * Kept because the params are read on attach, not in the constructor.
     */
    private final Bundle mParams;

    public ChangePhoneView(Activity activity, Bundle params) {
        super(activity, params);
        mParams = params;
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        // initData must run before initView, because initView's back listener and its
        // showRootContentView call use the presenter created there.
        initData(mParams);
        initView();
    }

    private void initView() {
        mRootView = LayoutInflater.from(getActivity()).inflate(ResourceManager
                .findLayoutByName(getActivity(), "view_change_phone"), null);

        mTitleTV = (TextView) mRootView.findViewById(ResourceManager.findIdByName(getActivity(),
                "view_change_phone_title_tv"));

        View closeBtn = mRootView.findViewById(ResourceManager.findIdByName(getActivity(),
                "view_change_phone_close_btn"));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                finish();
            }
        });

        mBackBtn = mRootView.findViewById(ResourceManager.findIdByName(getActivity(),
                "view_change_phone_back_btn"));
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                mChangePhonePresenter.goback();
            }
        });
        mContainerView = (RelativeLayout) mRootView.findViewById(ResourceManager.findIdByName(getActivity(),
                "view_change_phone_container"));

        // Runs only after mContainerView and mBackBtn are assigned, since the presenter's first
        // view is placed through updateContentView and the back-button methods.
        mChangePhonePresenter.showRootContentView();
        SDKReport.report("allin_sdk_bind_phone_show", Collections.<String, String>emptyMap());
    }

    private void initData(Bundle params) {
        // Bundle.getString returns null when the key is absent, and getBindPhone then returns that
        // null to the presenter.
        mPhone = params.getString(KEY_PHONE);
        mChangePhonePresenter = new ChangePhonePresenter(this);
    }

    @Override
    public View getView() {
        return mRootView;
    }

    @Override
    public void showBackBtn() {
        mBackBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBackBtn() {
        mBackBtn.setVisibility(View.GONE);
    }


    @Override
    public void updateContentView(View rootView) {
        // A null view is ignored and the current step stays displayed; otherwise the container
        // holds exactly one full-width child.
        if (rootView != null) {
            mContainerView.removeAllViews();
            mContainerView.addView(rootView, new RelativeLayout
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void showToast(String msg) {
        ToastManager.showToast(getActivity(), msg);
    }

    @Override
    public String getBindPhone() {
        return mPhone;
    }

    @Override
    public void changePhoneSuccess(String uid, String phone) {
        // The result JSON has code "1", uid and phone. A JSON failure is only logged, and the
        // partly filled object is still sent to the VIEW_CHANGE_PHONE router entry before finish
        // releases the presenter.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", "1");
            jsonObject.put("uid", uid);
            jsonObject.put("phone", phone);
        } catch (JSONException e) {
            Flog.e(TAG, Log.getStackTraceString(e));
        }
        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_CHANGE_PHONE).callback(jsonObject.toString());
        finish();
    }

    @Override
    public void changeTitle(String title) {
        // A null title, an empty title or a missing title view leaves the current title unchanged.
        if (mTitleTV != null && !TextUtils.isEmpty(title)) {
            mTitleTV.setText(title);
        }
    }

    @Override
    public void showDialog(String msg) {
        // The dialog has a fixed failure title and a single confirm button that only dismisses it;
        // if createTipDialog returns null, nothing is shown.
        Dialog dialog = TipDialog.createTipDialog("绑定失败", msg, "我知道了",
                new TipDialog.OnConfirmBtnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * The presenter is released after the base finish; the null check covers a finish that comes
     * before attach has created the presenter.
     */
    @Override
    public void finish() {
        super.finish();
        if (mChangePhonePresenter != null) {
            mChangePhonePresenter.release();
        }
    }
}
