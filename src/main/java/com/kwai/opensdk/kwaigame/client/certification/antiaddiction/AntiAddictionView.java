/*
 * Shows an anti-addiction tip as a frame view built from a Bundle of extras, and restores that tip
 * when the host activity is recreated. The constructor saves the bundle in a static field and
 * reads its extras through processIntent. It then inflates one of two layouts, wires the buttons
 * in initView and registers a shared static lifecycle listener. When a new activity is created,
 * that listener rebuilds the view from the saved bundle if the container class still reports an
 * anti-addiction view. finish reports the status, unregisters the listener, drops the saved bundle
 * and signals the router.
 */
package com.kwai.opensdk.kwaigame.client.certification.antiaddiction;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.common.ActivityLifeCycleListener;
import com.kwai.common.AppForegroundStatusTracker;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.opensdk.kwaigame.client.certification.AntiAddictionSystem;
import com.kwai.opensdk.kwaigame.client.certification.OnBindListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;

public class AntiAddictionView extends AntiAddictionFrameView {

    /**
     * Root view inflated once in the constructor and returned by getView; initView looks up every
     * child from it.
     */
    private View mView;

    /**
     * Read from the extras by processIntent; initView uses the first flag to show or hide the
     * close button and shows the text in the message view.
     */
    private boolean mCanCloseTip;
    private String mTipInfo;

    /**
     * Defaults to 1 when the extra is absent and is sent as the "type" value of the statistics
     * event in finish.
     */
    private int mStatus;
    private boolean mAnonymous;
    /**
     * Defaults to true, so an OK click fires onForceLogout unless the extras set this flag to
     * false.
     */
    private boolean mNeedForceLogout;
    /**
     * Chooses between the countdown and the one-hour event names for every show and click log.
     */
    private boolean mIsRemind;

    /**
     * Bundle of the most recent view, kept statically so sListener can rebuild the tip in a
     * recreated activity; finish sets it to null, which stops any later rebuild.
     */
    private static Bundle sLastParams;
    /**
     * Of all the callbacks, only onCreate does anything; it restores the tip in an activity that
     * has no container of its own.
     */
    private static ActivityLifeCycleListener sListener = new ActivityLifeCycleListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        }

        @Override
        public void onRestart(Activity activity) {

        }

        @Override
        public void onCreate(Activity activity) {
            // Rebuilds only when this activity has no container, the container class still reports
            // an anti-addiction view, and a bundle is saved, meaning the previous tip was never
            // finished.
            if (AntiAddictionFrameViewContainer.getCurrent(activity) == null
                    && AntiAddictionFrameViewContainer.hasAntiAddictionView()
                    && sLastParams != null) {
                AntiAddictionView bindView = new AntiAddictionView(activity, sLastParams);
                // The container is looked up again after the view is built, and a new one is
                // created for the activity only when it is still absent.
                AntiAddictionFrameViewContainer container = AntiAddictionFrameViewContainer.getCurrent(activity);
                if (container == null) {
                    container = AntiAddictionFrameViewContainer.newInstance(activity);
                }
                container.addFrame(bindView);
            }
        }

        @Override
        public void onNewIntent(Activity activity, Intent intent) {
        }

        @Override
        public void onStart(Activity activity) {
        }

        @Override
        public void onResume(Activity activity) {
        }

        @Override
        public void onPause(Activity activity) {
        }

        @Override
        public void onStop(Activity activity) {
        }

        @Override
        public void onDestroy(Activity activity) {
        }

        @Override
        public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        }

        @Override
        public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        }
    };

    private ImageView mCloseBtn;
    private TextView mTitleTv;
    private TextView mContentTv;
    private TextView mOkBtn;
    private TextView mCancelBtn;

    public AntiAddictionView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        // Saved first so a rebuilt view gets the same extras, even though processIntent has not
        // read them yet.
        sLastParams = bundle;
        // Must run before inflation because mAnonymous picks the layout.
        processIntent(bundle);
        if (mAnonymous) {
            mView = LayoutInflater.from(activity).inflate(
                    ResourceManager.findLayoutByName(activity, "activity_kwai_tip"), null);
        } else {
            mView = LayoutInflater.from(activity).inflate(
                    ResourceManager.findLayoutByName(activity, "activity_kwai_simple_tip"), null);
        }
        // Needs mView to be inflated already, because every child view is looked up from it.
        this.initView();
        AppForegroundStatusTracker.getInstance().registerForegroundChangeListener(sListener);
    }

    /**
     * Runs from the constructor and again from onNewIntent; each run reapplies the texts,
     * visibility and click listeners from the current fields, replacing the previous listeners.
     */
    public void initView() {
        mTitleTv = (TextView) ResourceManager.findViewByName(getActivity(), mView, "tv_dialog_title");
        mContentTv = (TextView) ResourceManager.findViewByName(getActivity(), mView, "tv_dialog_message");
        mOkBtn = (TextView) ResourceManager.findViewByName(getActivity(), mView, "tv_dialog_ok");
        mCancelBtn = (TextView) ResourceManager.findViewByName(getActivity(), mView, "tv_dialog_cancel");
        mCloseBtn = (ImageView) ResourceManager.findViewByName(getActivity(), mView, "close_btn");
        mTitleTv.setText(ResourceManager.getString(getActivity(), "kwai_tip_addiction_title"));
        mContentTv.setText(mTipInfo);

        if (mCanCloseTip) {
            mCloseBtn.setVisibility(View.VISIBLE);
        } else {
            mCloseBtn.setVisibility(View.GONE);
        }

        // Closing only calls finish; it neither forces a logout nor logs an OK click.
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                finish();
            }
        });


        // Shared OK action: it forces a logout when required, logs the click and closes. The
        // anonymous layout puts it on the cancel button and the simple layout on the OK button.
        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (mNeedForceLogout && AntiAddictionSystem.getInstance().getGamingStatusCallBack() != null) {
                    AntiAddictionSystem.getInstance().getGamingStatusCallBack().onForceLogout();
                }

                if (mIsRemind) {
                    Statics.logLoginShowOrClick("allin_sdk_guest_login_countdown_popup_ok_click", new HashMap<String, String>());
                }else {
                    Statics.logLoginShowOrClick("allin_sdk_guest_login_1_hour_popup_ok_click", new HashMap<String, String>());
                }

                finish();
            }
        };

        if (mAnonymous) {
            mCancelBtn.setText(ResourceManager.getString(getActivity(), "kwai_tip_normal_i_know"));
            mCancelBtn.setOnClickListener(okListener);

            mOkBtn.setText(ResourceManager.getString(getActivity(), "kwai_tip_addiction_bind_account"));
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    if (AntiAddictionSystem.getInstance().getBindAccountListener() != null) {
                        // The tip is hidden while binding runs and shown again on success or
                        // failure. Without a bind listener nothing is hidden, but the bind click
                        // is still logged.
                        getView().setVisibility(View.GONE);
                        AntiAddictionSystem.getInstance().getBindAccountListener().gotoBind(true, new OnBindListener() {
                            @Override
                            public void onBindSuccess() {
                                getView().setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onBindFailure() {
                                getView().setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    if (mIsRemind) {
                        Statics.logLoginShowOrClick("allin_sdk_guest_login_countdown_popup_bind_click", new HashMap<String, String>());
                    }else {
                        Statics.logLoginShowOrClick("allin_sdk_guest_login_1_hour_popup_bind_click", new HashMap<String, String>());
                    }
                }
            });

            mOkBtn.setVisibility(View.VISIBLE);

            View divide_center = ResourceManager.findViewByName(getActivity(), mView, "divide_center");
            if (divide_center != null) {
                divide_center.setVisibility(View.VISIBLE);
            }
        } else {
            mOkBtn.setText(ResourceManager.getString(getActivity(), "kwai_tip_normal_i_know"));
            mOkBtn.setOnClickListener(okListener);
            // The cancel button and the divider are hidden only when the layout provides a cancel
            // button.
            if (mCancelBtn != null) {
                mCancelBtn.setVisibility(View.GONE);
                View divide_center = ResourceManager.findViewByName(getActivity(), mView, "divide_center");
                if (divide_center != null) {
                    divide_center.setVisibility(View.GONE);
                }
            }
        }

        // The show event is logged only for anonymous users, and it is logged again whenever
        // onNewIntent reruns initView.
        if (mAnonymous) {
            if (mIsRemind) {
                Statics.logLoginShowOrClick("allin_sdk_guest_login_countdown_popup_show", new HashMap<String, String>());
            }else {
                Statics.logLoginShowOrClick("allin_sdk_guest_login_1_hour_popup_show", new HashMap<String, String>());
            }
        }
    }

    @Override
    public void processIntent(Bundle params) {
        super.processIntent(params);
        if (params != null) {
            this.mTipInfo = params.getString("extra_tip_info");
            this.mCanCloseTip = params.getBoolean("extra_can_close", false);
            this.mStatus = params.getInt("extra_status", 1);
            this.mAnonymous = params.getBoolean("extra_anonymous", false);
            this.mNeedForceLogout = params.getBoolean("extra_need_force_logout", true);
            this.mIsRemind = params.getBoolean("extra_is_remind", false);
        }
    }


    @Override
    public void onNewIntent(Bundle bundle) {
        super.onNewIntent(bundle);
        processIntent(bundle);
        initView();
    }

    @Override
    public void finish() {
        super.finish();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(mStatus));
        CommonConfigManager.onStatisticsEvent("allin_sdk_antiaddict", params);
        AppForegroundStatusTracker.getInstance().unregisterForegroundChangeListener(sListener);
        sLastParams = null;
        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_ANTI).callback("finish");
    }

    @Override
    public View getView() {
        return mView;
    }
}
