/*
 * Shows a full-screen panel for the mock dynamic check: a title bar with a close icon, a
 * DynamicCheckView that fills the remaining height, and a button that starts or stops checking.
 * One dialog is kept in a static slot, created by getInstance and cleared on dismiss, so
 * DynamicCheckManager can reach the live view through getInstanceMaybeNull and push new records
 * into it. The constructor registers an SDK activity lifecycle listener that re-lays out the check
 * view on configuration changes, and the dismiss handler unregisters it. Starting a check stores
 * the flag through DynamicCheckManager and then kills the process, so the flag is read back when
 * the manager is next created in a new process.
 */
package com.kwai.allin.testsuite.dynamiccheck;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.allin.testsuite.TestSuiteConstant;
import com.kwai.allin.testsuite.utils.TestSuiteUtil;
import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.utils.KwaiUtil;
import com.kwai.common.utils.ThreadUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class DynamicCheckDialog extends Dialog {

    /**
     * Set by getInstance and reset to null in the dismiss listener. While it is null, no dialog is
     * in use.
     */
    private static DynamicCheckDialog INSTANCE;
    /**
     * This stays null until onCreate builds the content, so callers must check it even when the
     * dialog exists.
     */
    private DynamicCheckView dynamicCheckView;
    private ActivityLifeCycleListenerImpl activityLifeCycleListener;

    /**
     * Kept because the views are built in onCreate, not in the constructor.
     */
    private Context mContext;

    private void orientationChange(boolean isLandscape) {
        dynamicCheckView.setViewOrientation(isLandscape);
    }

    public DynamicCheckDialog(Context context) {
        super(context);
        Window window = getWindow();
        // With FLAG_NOT_FOCUSABLE the window never takes key input focus, so key events go to the
        // focusable window behind it.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true); // 外部点击取消
        setCancelable(true);
        this.mContext = context;

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the static slot makes the next getInstance build a fresh dialog with a
                // new view. It also stops the manager from updating this dismissed one.
                INSTANCE = null;
                if(activityLifeCycleListener != null){
                    // This pairs with the registration at the end of the constructor, so the SDK
                    // stops calling into a dismissed dialog.
                    KwaiGameSDK.removeActivityLifeCycleListener(activityLifeCycleListener);
                    activityLifeCycleListener = null;
                }
            }
        });

        activityLifeCycleListener = new ActivityLifeCycleListenerImpl(){
            @Override
            public void onConfigurationChanged(Activity activity, Configuration config) {
                //监听系统ui改变的回调
               boolean isLand = TestSuiteUtil.isLand(DynamicCheckDialog.this.getContext());
               // Orientation is re-read from the dialog's own context, and the check view switches
               // its layout to match.
               orientationChange(isLand);
            }
        };
        KwaiGameSDK.addActivityLifeCycleListener(activityLifeCycleListener);
    }

    public DynamicCheckView getDynamicCheckView() {
        return dynamicCheckView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the content from the constructor's context. The check view reference is available
        // only from this point on.
        setContentView(generateView(mContext));
    }

    private View generateView(Context context) {
        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.setBackgroundColor(Color.WHITE);
        container.setOrientation(LinearLayout.VERTICAL);
        int padding2 = KwaiUtil.dp2px(20f);
        int padding = KwaiUtil.dp2px(5f);
        container.setPadding(padding2, padding, padding2, padding);

        container.addView(getTitleView(context));
        // The middle child takes all remaining height through its zero height and weight 1. This
        // keeps the title at the top and the button at the bottom.
        container.addView(getDynamicCheckView(context));
        container.addView(getStartCheckView(context));
        return container;
    }

    private View getTitleView(Context context) {
        RelativeLayout container = new RelativeLayout(mContext);
        container.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                KwaiUtil.dp2px(48f)));

        TextView title = new TextView(mContext);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.setLayoutParams(textParams);
        title.setText("Mock母包动态检测");
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        container.addView(title);

        ImageView buttonCloseTemp = new ImageView(mContext);

        int itemSize = KwaiUtil.dp2px(30f);
        // The close icon is a 30dp square pinned to the right edge. Its padding and margins are
        // given in raw pixels, not dp.
        RelativeLayout.LayoutParams reportDialogLp = new RelativeLayout.LayoutParams(itemSize, itemSize);
        buttonCloseTemp.setPadding(5, 5, 5, 5);
        buttonCloseTemp
                .setScaleType(ImageView.ScaleType.CENTER_CROP);
        reportDialogLp
                .addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        reportDialogLp.setMargins(0, 10, 10, 0);
        buttonCloseTemp.setLayoutParams(reportDialogLp);
        Bitmap bitmap = TestSuiteUtil.getAssetsBitmap("allin_mock_close.png");
        // If the asset cannot be loaded, the icon stays blank but is still clickable.
        if (bitmap != null) {
            buttonCloseTemp.setImageBitmap(bitmap);
        }
        buttonCloseTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Dismissing runs the dismiss listener, which clears both the singleton and the
                // lifecycle listener.
                dismiss();
            }
        });
        container.addView(buttonCloseTemp);
        return container;
    }

    private View getDynamicCheckView(Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        params.weight =1;
        dynamicCheckView = new DynamicCheckView(context);
        // The initial layout follows the current orientation; later changes arrive through the
        // lifecycle listener.
        boolean isLand = TestSuiteUtil.isLand(context);
        dynamicCheckView.setViewOrientation(isLand);
        dynamicCheckView.setLayoutParams(params);
        return dynamicCheckView;
    }

    private View getStartCheckView(Context context) {
        final Button submitButton = new Button(context);
        submitButton.setText(getDynamicBtnTest());
        final int togglePadding = KwaiUtil.dp2px(10f);
        final int padding = KwaiUtil.dp2px(5f);
        submitButton.setPadding(togglePadding, padding, togglePadding, padding);
        submitButton.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        submitButton.setLayoutParams(layoutParams);
        submitButton.setTextColor(Color.WHITE);
        layoutParams.topMargin = KwaiUtil.dp2px(10f);
        submitButton.setBackgroundColor(TestSuiteConstant.COLOR_BUTTON_BG);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // While checking, a tap stops at once and relabels the button. When idle, the tap
                // asks for confirmation first, because starting ends the app process.
                if (DynamicCheckManager.getInstance().isChecking()) {
                    DynamicCheckManager.getInstance().setChecking(false);
                    submitButton.setText(getDynamicBtnTest());
                } else {
                    showConfirmDialog();
                }
            }
        });
        return submitButton;
    }

    private String getDynamicBtnTest() {
        // The label is read from the manager each time, so it reflects a check state restored at
        // launch.
        return DynamicCheckManager.getInstance().isChecking() ? "停止检测" : "开始检测";
    }

    private void showConfirmDialog() {
        new CheckConfirmDialog(getContext()).setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Stores true before the process is killed. On the next manager creation the flag
                // is read back and reset in storage, so checking lasts for that one launch.
                DynamicCheckManager.getInstance().setChecking(true);
                //延迟结束当前进程
                ThreadUtil.executeUIDelay(new Runnable() {
                    @Override
                    public void run() {
                        // The 300 delay gives the preceding click tracking and flag write a short
                        // window before the process ends.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 300);
            }
        }).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Makes the window full-screen; the content's MATCH_PARENT layout then fills it.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    public static DynamicCheckDialog getInstance(Context context) {
        // Creation is lazy and unlocked. While an instance exists, the context passed on later
        // calls is ignored.
        if (INSTANCE == null) {
            INSTANCE = new DynamicCheckDialog(context);
        }
        return INSTANCE;
    }

    /**
     * Returns the current dialog without creating one, for callers that only update an existing
     * dialog.
     */
    public static DynamicCheckDialog getInstanceMaybeNull() {
        return INSTANCE;
    }
}
