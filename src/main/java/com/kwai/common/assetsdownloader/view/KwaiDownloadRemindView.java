/*
 * Shows a modal confirm/cancel dialog over the current activity and routes the user's choice to
 * the caller's listeners. The dialog is built on the UI thread, either from a host-app layout
 * found by name or, when none exists, from views created in code. Each button click runs the
 * matching listener and then detaches the dialog through detachView. When no usable activity
 * exists, the confirm listener is called at once with a null view, so callers proceed as if the
 * user had confirmed. No state is kept between calls, so each call adds its own dialog.
 */
package com.kwai.common.assetsdownloader.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.assetsdownloader.sodownload.KwaiSoDownloadTask;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.utils.KwaiUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.common.view.ViewManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class KwaiDownloadRemindView {

    /**
     * Removes the view from its direct parent, if it has one, and then also asks ViewManager to
     * detach it, passing no activity.
     */
    private static void detachView(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        ViewManager.getInstance().detachedActivity(null, view);
    }

    /**
     * Either listener may be null; the matching click then only records the tap and closes the
     * dialog.
     */
    public static void showRemindView(final String title, final String msg, final String cancelText, final View.OnClickListener cancelListener, final String confirmText, final View.OnClickListener confirmListener) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = GlobalData.getMainActivity();
                    if (activity == null) {
                        activity = ActivityLifeCycleManager.getInstance().getLastActivity();
                    }
                    // A finishing activity is treated like a missing one. confirmListener then
                    // receives a null View, so it must not dereference its argument.
                    if (activity == null || activity.isFinishing()) {
                        KwaiSoDownloadTask.getInstance().log("showRemindView: activity is null ......");
                        if (confirmListener != null) {
                            confirmListener.onClick(null);
                        }
                        return;
                    }
                    // Looked up by name on each call; 0 means the host app does not define this
                    // layout.
                    int layoutId = ResourceManager.findLayoutByName(activity, "allin_so_update_remind_view");
                    ViewGroup rootView = null;
                    TextView titleTV = null;
                    TextView msgTV = null;
                    ImageView closeIV = null;
                    TextView confirmTV = null;
                    TextView cancelTV = null;
                    // Fallback dialog: a full-screen semi-transparent black backdrop centers a
                    // 327dp-wide white card with 24dp padding. The card holds the title, the
                    // message 16dp below it, and a 40dp-high row of two equal-width buttons with
                    // cancel on the left.
                    if (layoutId == 0) {
                        rootView = new LinearLayout(activity);
                        ((LinearLayout) rootView).setGravity(Gravity.CENTER);
                        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        rootView.setBackgroundColor(Color.parseColor("#88000000"));

                        LinearLayout dialogView = new LinearLayout(activity);
                        dialogView.setOrientation(LinearLayout.VERTICAL);
                        dialogView.setBackgroundColor(Color.WHITE);
                        dialogView.setLayoutParams(new ViewGroup.LayoutParams(KwaiUtil.dp2px(327), ViewGroup.LayoutParams.WRAP_CONTENT));

                        int padding = KwaiUtil.dp2px(24);
                        dialogView.setPadding(padding, padding, padding, padding);
                        dialogView.setGravity(Gravity.CENTER_HORIZONTAL);
                        rootView.addView(dialogView);


                        titleTV = new TextView(activity);
                        titleTV.setGravity(Gravity.CENTER);
                        titleTV.setTextSize(20);
                        titleTV.setTextColor(Color.parseColor("#333333"));
                        dialogView.addView(titleTV);

                        msgTV = new TextView(activity);
                        msgTV.setGravity(Gravity.CENTER);
                        msgTV.setTextColor(Color.parseColor("#666666"));
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
                        lp.topMargin = KwaiUtil.dp2px(16);
                        dialogView.addView(msgTV, lp);


                        LinearLayout btnContainer = new LinearLayout(activity);
                        btnContainer.setOrientation(LinearLayout.HORIZONTAL);
                        lp = new LinearLayout.LayoutParams(-1, KwaiUtil.dp2px(40));
                        lp.topMargin = KwaiUtil.dp2px(16);
                        dialogView.addView(btnContainer, lp);

                        // Plain Buttons are stored in TextView variables, since Button extends
                        // TextView and only setText and click listeners are used.
                        cancelTV = new Button(activity);
                        cancelTV.setGravity(Gravity.CENTER);
                        lp = new LinearLayout.LayoutParams(0, -1);
                        lp.weight = 1;
                        btnContainer.addView(cancelTV, lp);

                        confirmTV = new Button(activity);
                        lp = new LinearLayout.LayoutParams(0, -1);
                        lp.weight = 1;
                        confirmTV.setGravity(Gravity.CENTER);
                        btnContainer.addView(confirmTV, lp);

                    } else {
                        // Views are looked up by name in the custom layout. Any the layout lacks
                        // come back null and are skipped below, and only this branch can supply a
                        // close icon.
                        rootView = (ViewGroup) LayoutInflater.from(activity).inflate(layoutId, null);
                        titleTV = rootView.findViewById(ResourceManager.findIdByName(activity, "tv_title"));
                        msgTV = rootView.findViewById(ResourceManager.findIdByName(activity, "tv_message"));
                        closeIV = rootView.findViewById(ResourceManager.findIdByName(activity, "iv_close"));
                        confirmTV = rootView.findViewById(ResourceManager.findIdByName(activity, "tv_confirm"));
                        cancelTV = rootView.findViewById(ResourceManager.findIdByName(activity, "tv_cancel"));
                    }

                    if (titleTV != null) {
                        titleTV.setText(title);
                    }
                    if (msgTV != null) {
                        msgTV.setText(msg);
                    }
                    // Each click handler records the tap for analytics, runs the caller's
                    // listener, then detaches the dialog, so the listener runs while the dialog is
                    // still attached.
                    if (cancelTV != null) {
                        cancelTV.setText(cancelText);
                        final View finalRootView = rootView;
                        cancelTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                if (cancelListener != null) {
                                    cancelListener.onClick(v);
                                }
                                detachView(finalRootView);
                            }
                        });
                    }
                    // The close icon behaves exactly like cancel and calls cancelListener.
                    if (closeIV != null) {
                        final View finalRootView1 = rootView;
                        closeIV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                if (cancelListener != null) {
                                    cancelListener.onClick(v);
                                }
                                detachView(finalRootView1);
                            }
                        });
                    }
                    if (confirmTV != null) {
                        confirmTV.setText(confirmText);
                        final View finalRootView2 = rootView;
                        confirmTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                if (confirmListener != null) {
                                    confirmListener.onClick(v);
                                }
                                detachView(finalRootView2);
                            }
                        });
                    }
                    // The backdrop's own listener only records the tap. Being clickable, the
                    // backdrop absorbs touches on the dim area, so they neither reach the views
                    // underneath nor close the dialog.
                    if (rootView != null) {
                        rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            }
                        });
                        ViewManager.getInstance().attachActivity(activity, rootView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
