/*
 * A reminder dialog for protocol text that sizes itself by screen orientation and tries to show
 * itself when an activity resumes. initView inflates the named layout, looks up its views by id
 * name, registers a lifecycle listener and applies the first sizing. The listener resizes the
 * dialog on configuration changes and calls showDialogAfterProtocolCallback on resume; dismissal
 * unregisters it. That method either shows the dialog at once, or first fetches fresh protocol
 * content, fills the description with it as HTML, and shows the dialog in the fetch callback.
 */
package com.kwai.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.dialog.RemindDialog;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.permission.model.PermissionModel;
import com.kwai.common.utils.KwaiUtil;

public class PermissionProtocolDialog extends RemindDialog {
    private ViewGroup mContainerLayout;
    private ViewGroup mRootLayout;
    private View mSpaceView;

    /**
     * Registered in initView and removed on dismiss, so a dismissed dialog stops reacting to
     * resumes and rotation.
     */
    private ActivityLifeCycleListenerImpl activityLifeCycleListener;

    public PermissionProtocolDialog(Context context, String layoutName) {
        super(context, layoutName);
    }

    private void setDialogSize() {
        if (mRootLayout != null) {
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
            boolean isLandScreen = screenWidth > screenHeight;
            Flog.d("PermissionProtocolDialog", "density" + getContext().getResources().getDisplayMetrics().density + "\t" + screenHeight);
            // Leaves 150 dp of vertical margin but never drops below 50 px; the container then
            // takes the smaller of its fixed height and this value.
            int dialogHeight = Math.max(50, screenHeight - KwaiUtil.dp2px(150));

            if (isLandScreen) {
                // Example: on a landscape screen 2340 px wide where 505 dp is 1515 px, the width
                // is min(1515, 2223) = 1515. The 95% cap only applies on narrower screens.
                mRootLayout.getLayoutParams().width = Math.min(KwaiUtil.dp2px(505f), (int) (0.95f * screenWidth));
                mContainerLayout.getLayoutParams().height = Math.min(KwaiUtil.dp2px(179f), dialogHeight);
                mSpaceView.getLayoutParams().width = KwaiUtil.dp2px(30f);
            } else {
                mRootLayout.getLayoutParams().width = Math.min(KwaiUtil.dp2px(327f), (int) (0.95f * screenWidth));
                mContainerLayout.getLayoutParams().height = Math.min(KwaiUtil.dp2px(300f), dialogHeight);
                mSpaceView.getLayoutParams().width = KwaiUtil.dp2px(14f);
            }
            mRootLayout.invalidate();
        }
    }

    @Override
    protected void initView(Context poActivity) {
        setContentView(ResourceManager.findLayoutByName(poActivity, mRootLayoutName));
        mContainerLayout = (ViewGroup) findViewById(ResourceManager.findIdByName(getContext(), "sv_container"));
        mTitleTV = (TextView) findViewById(ResourceManager.findIdByName(getContext(), "tv_title"));
        mNegativeTV = (TextView) findViewById(ResourceManager.findIdByName(getContext(), "tv_negative"));
        mPositiveTV = (TextView) findViewById(ResourceManager.findIdByName(getContext(), "tv_positive"));
        mRootLayout = (ViewGroup) findViewById(ResourceManager.findIdByName(getContext(), "ll_root"));

        mSpaceView = findViewById(ResourceManager.findIdByName(getContext(), "view_space"));

        mDescTV = (TextView) findViewById(ResourceManager.findIdByName(getContext(), "tv_desc"));

        // Resuming an activity re-runs the show logic, which also refreshes the protocol text when
        // the model reports it needs a refresh.
        activityLifeCycleListener = new ActivityLifeCycleListenerImpl() {
            @Override
            public void onConfigurationChanged(Activity activity, Configuration configuration) {
                setDialogSize();
            }

            @Override
            public void onResume(Activity activity) {
                super.onResume(activity);
                showDialogAfterProtocolCallback();
            }
        };
        KwaiGameSDK.addActivityLifeCycleListener(activityLifeCycleListener);
        // Unregistering on dismiss keeps the SDK's listener list from holding this dialog and
        // showing it again later.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (activityLifeCycleListener != null) {
                    KwaiGameSDK.removeActivityLifeCycleListener(activityLifeCycleListener);
                }
            }
        });

        // Sizing runs last because it needs the root, container and spacer views found above.
        setDialogSize();
    }

    @Override
    public RemindDialog setSingleButton() {
        if (mNegativeTV != null) {
            // Hiding both the negative button and the spacer leaves the positive button alone,
            // with no gap beside it.
            this.mNegativeTV.setVisibility(View.GONE);
        }

        if (mSpaceView != null) {
            mSpaceView.setVisibility(View.GONE);
        }
        return this;
    }

    public void showDialogAfterProtocolCallback() {
        // A refresh fetches the text asynchronously and defers showing until the callback, so on
        // this path the dialog does not appear before the fetch returns.
        if (PermissionModel.getInstance().needRefreshProtocol()) {
            PermissionModel.getInstance().requestProtocolContent(new PermissionModel.ProtocolListener() {
                @Override
                public void callback() {
                    String protocolText = PermissionModel.getInstance().getProtocolContent();
                    // Empty content keeps the existing description, but the dialog is still shown
                    // below.
                    if (!TextUtils.isEmpty(protocolText)) {
                        setDescText(Html.fromHtml(protocolText));
                        PermissionRemindManager.getInstance().updateOverseaProtocolText(PermissionProtocolDialog.this, false);
                    }
                    Activity activity = getOwnerActivity();
                    // Here a missing owner activity prevents showing, whereas the direct branch
                    // allows it. isShowing prevents a second show when a resume and a callback
                    // both arrive.
                    if (activity != null && !activity.isFinishing() && !PermissionProtocolDialog.this.isShowing()) {
                        PermissionProtocolDialog.this.show();
                    }
                }
            });
        } else {
            // Without a refresh, the dialog is shown at once unless it is already visible or its
            // owner activity is finishing.
            Activity activity = getOwnerActivity();
            if ((activity == null || !activity.isFinishing()) && !isShowing()) {
                show();
            }
        }
    }

}
