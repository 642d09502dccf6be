/*
 * Builds a full-screen, non-cancelable panel in code: a title bar with a close icon above a
 * content area holding a TestSuiteView and a LogView. The TestSuiteView appends log lines through
 * this dialog's showLog. getInstance keeps one static dialog and configures it before it is shown.
 * onCreate builds the views and registers an SDK lifecycle listener, and dismissing unregisters it
 * and clears the static. A change in display orientation rebuilds only the content area, stacking
 * the panes in portrait and placing them side by side in landscape.
 */
package com.kwai.allin.testsuite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.allin.testsuite.utils.TestSuiteUtil;
import com.kwai.allin.testsuite.view.LogView;
import com.kwai.allin.testsuite.view.TestSuiteView;
import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.KwaiUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class TestSuiteDialog extends Dialog implements TestSuiteView.IShowLog {
    private static final String TAG = "TestSuiteDialog";
    private Context mContext;
    private LinearLayout mAllView;
    /**
     * Orientation the content was last laid out for; orientationChange compares against it so the
     * panes are rebuilt only when it really flips.
     */
    private boolean mIsLand;
    private LinearLayout mContentView;
    private TestSuiteView mTestSuiteView; //测试项
    private LogView mLogView; //测试结果
    /**
     * Created by getInstance when null and reset by the dismiss listener, so after a dismissal the
     * next call builds a new dialog.
     */
    private static TestSuiteDialog instance;
    private ActivityLifeCycleListenerImpl activityLifeCycleListener;

    public TestSuiteDialog(Context context) {
        // Passes cancelable true to Dialog, but getInstance then calls setCancelable(false), so
        // dialogs obtained there ignore back presses and outside taps.
        super(context, true, (DialogInterface.OnCancelListener) null);
        this.mContext = context;
    }

    public TestSuiteDialog(Context context, int cancelableResId) {
        // The int is passed to Dialog as a theme resource id.
        super(context, cancelableResId);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs first so a rotation that happened while the dialog was hidden rebuilds the panes
        // before it shows; the window is then stretched to fill the screen instead of keeping the
        // theme's default size.
        orientationChange();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mIsLand must be set before generateView, because addSubView and getParams read it to
        // pick pane orientation and weights.
        mIsLand = isLand();
        generateView();
        setContentView(mAllView);
        // The listener is registered with the SDK rather than with the dialog, so the dismiss
        // listener below removes it to keep it from outliving this dialog.
        activityLifeCycleListener = new ActivityLifeCycleListenerImpl() {
            @Override
            public void onConfigurationChanged(Activity activity, Configuration newConfig) {
                Flog.d(TAG, "onConfigurationChanged...........:" + newConfig.orientation);
                orientationChange();
            }
        };
        KwaiGameSDK.addActivityLifeCycleListener(activityLifeCycleListener);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (activityLifeCycleListener != null) {
                    KwaiGameSDK.removeActivityLifeCycleListener(activityLifeCycleListener);
                }
                instance = null;
            }
        });
    }

    @Override
    public void showLog(String text) {
        // Log lines arriving before onCreate has built the LogView are dropped rather than queued.
        if (mLogView == null) {
            return;
        }
        mLogView.addItemLog(text);
    }

    private void generateView() {
        mAllView = new LinearLayout(this.mContext);
        LinearLayout.LayoutParams scParams = new LinearLayout.LayoutParams(-1, -1);
        scParams.setMargins(20, 20, 20, 20);
        mAllView.setLayoutParams(scParams);
        mAllView.setBackgroundColor(Color.WHITE);
        mAllView.setOrientation(LinearLayout.VERTICAL);
        addTopTitle();
        if (mContentView == null) {
            mContentView = new LinearLayout(this.mContext);
        }
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentView.setBackgroundColor(Color.WHITE);
        mContentView.setLayoutParams(contentParams);
        mAllView.addView(mContentView);
        addSubView();
    }

    private void addSubView() {
        // Both panes are created once and re-added on each rebuild; orientationChange empties
        // mContentView first, which detaches them so addView does not find them still attached to
        // a parent.
        if (mIsLand) {
            mContentView.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            mContentView.setOrientation(LinearLayout.VERTICAL);
        }
        if (mTestSuiteView == null) {
            mTestSuiteView = new TestSuiteView(mContext);
        }
        mTestSuiteView.setLayoutParams(getParams());
        mTestSuiteView.setIShowLog(this);
        mContentView.addView(mTestSuiteView);
        if (mLogView == null) {
            mLogView = new LogView(mContext);
        }
        mLogView.setLayoutParams(getParams());
        mLogView.setBackgroundColor(Color.parseColor("#e2e2e2"));
        mContentView.addView(mLogView);
    }

    private ViewGroup.LayoutParams getParams() {
        LinearLayout.LayoutParams layoutParams;
        // Zero size along the layout axis plus weight 1 splits the space equally: in landscape
        // each pane gets half the width, in portrait half the height. A new params object is made
        // per call because each child needs its own.
        if (mIsLand) {
            layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        } else {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        }
        layoutParams.setMargins(10, 10, 10, 10);
        return layoutParams;
    }

    private void addTopTitle() {
        RelativeLayout layout = new RelativeLayout(mContext);
        // The title bar is 48dp tall; the title is centered in it, and the 30dp close icon sits at
        // the top right with 10dp top and right margins.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(mContext, 48));
        layout.setLayoutParams(layoutParams);
        mAllView.addView(layout);

        TextView text = new TextView(mContext);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        text.setLayoutParams(textLayoutParams);
        text.setText("辅助测试面板");
        text.setTextColor(Color.BLACK);
        text.setTextSize(20);
        text.setGravity(Gravity.CENTER);
        layout.addView(text);

        ImageView close = new ImageView(mContext);
        int padding = KwaiUtil.dp2px(5);
        int wh=KwaiUtil.dp2px(30);
        RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(wh,wh);
        close.setScaleType(ImageView.ScaleType.CENTER_CROP);
        close.setPadding(padding, padding, padding, padding);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLayoutParams.setMargins(0, KwaiUtil.dp2px(10), KwaiUtil.dp2px(10), 0);
        close.setLayoutParams(closeLayoutParams);
        //关闭的x
        Bitmap assetsBitmap = TestSuiteUtil.getAssetsBitmap("allin_mock_close.png");
        // If the asset cannot be loaded, the icon stays empty but still receives clicks, and it is
        // the only way to close the non-cancelable dialog.
        if (assetsBitmap != null) {
            close.setImageBitmap(assetsBitmap);
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Dismissing fires the listener set in onCreate, which unregisters the lifecycle
                // listener and clears instance.
                dismiss();
            }
        });
        layout.addView(close);
    }

    private void orientationChange() {
        boolean isLand = isLand();
        // Does nothing when the orientation is unchanged; before onCreate mContentView is null, so
        // only the flag is updated.
        if (isLand == mIsLand) {
            return;
        }
        mIsLand = isLand;
        if (mContentView != null) {
            mContentView.removeAllViews();
            addSubView();
        }
    }

    private boolean isLand() {
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        int height = getContext().getResources().getDisplayMetrics().heightPixels;
        return width > height;
    }

    public int dp2px(Context context, float dpValue) {
        // The float result is truncated: for 30dp at density 1.33, applyDimension gives 39.9 and
        // the cast yields 39.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics()));
    }

    public static TestSuiteDialog getInstance(Context context) {
        if (instance == null) {
            instance = new TestSuiteDialog(context);
            //无标题
            instance.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //不能点击外部消失，只能手动点击退出按钮
            instance.setCancelable(false);
        }
        return instance;
    }
}
