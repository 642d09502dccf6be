/*
 * Shows a small draggable button in its own window over an activity. The button's label depends on
 * whether DynamicCheckManager reports a check running, and during a check a close icon that stops
 * it is added. getInstance keeps one static manager, replacing it when its activity is gone or
 * finishing and carrying the click listener over; the caller then calls show to add the window.
 * Drags move the window through WindowManager.updateViewLayout, and short taps reach onClick,
 * which forwards to the FloatViewClickListener. updateMockCheckState must be called after the
 * check state changes to refresh the label and icon.
 */
package com.kwai.allin.testsuite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.allin.testsuite.dynamiccheck.DynamicCheckManager;
import com.kwai.allin.testsuite.utils.TestSuiteUtil;
import com.kwai.allin.testsuite.view.TestSuiteFloatView;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.testsuite.TestSuiteManager;
import com.kwai.common.utils.KwaiUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.lang.ref.WeakReference;

public class TestSuiteFloatManager implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "TestSuiteFloatManager";
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built manager to
     * other threads.
     */
    private static volatile TestSuiteFloatManager instance;
    /**
     * Weak so the static manager does not keep a finished activity alive; isStale treats a cleared
     * reference as needing a new manager.
     */
    private WeakReference<Activity> mAct;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private FrameLayout mFloatContainer;
    private TestSuiteFloatView mFloatView;

    //动态检查的，中止检查时可以点击的叉
    private ImageView closeIV;
    /**
     * The window is made this much larger than the 55dp button, leaving a strip above and to the
     * right where the close icon overlaps the corner.
     */
    private int CLOSE_IV_OFFSET = KwaiUtil.dp2px(5);
    private int FLOAT_SIZE = KwaiUtil.dp2px(55);

    /**
     * 悬浮窗不获取焦点，窗口外的触摸事件交给下层处理
     */
    private static int canTouchFlags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;


    private float lastX;
    private float lastY;
    //float 移动的距离
    private float tranX;
    private float tranY;
    private float nowX;
    private float nowY;
    private long startTime;
    private long endTime;

    private TestSuiteFloatManager(Activity activity) {
        mAct = new WeakReference<>(activity);
        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        // At density 2 the window is 110 + 10 = 120px square; START|TOP gravity makes x and y
        // offsets from the top-left, both starting at 20px.
        mParams.width = FLOAT_SIZE + CLOSE_IV_OFFSET;
        mParams.height = FLOAT_SIZE + CLOSE_IV_OFFSET;
        mParams.flags = canTouchFlags;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.gravity = Gravity.START | Gravity.TOP;
        mParams.x = 20;
        mParams.y = 20;

        mFloatContainer = new FrameLayout(activity);
        mFloatView = new TestSuiteFloatView(activity);
        mFloatView.setText(getMockFloatText());
        mFloatContainer.setOnClickListener(this);
        mFloatContainer.setOnTouchListener(this);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FLOAT_SIZE, FLOAT_SIZE);
        frameLayoutParams.gravity = Gravity.BOTTOM;
        mFloatContainer.addView(mFloatView, frameLayoutParams);
        mFloatContainer.setLayoutParams(mParams);
        // Adds the close icon right away if a check is already running when the manager is
        // created.
        updateMockCheckState();
    }

    public static TestSuiteFloatManager getInstance(Activity act) {
        if (isStale(instance, act)) {
            //加个对象锁
            synchronized (TestSuiteManager.class) {
                // Rechecked inside the lock so two threads cannot both create a manager.
                if (isStale(instance, act)) {
                    TestSuiteFloatManager old = instance;
                    TestSuiteFloatManager created = new TestSuiteFloatManager(act);
                    if (old != null) {
                        // The listener is copied so a replacement keeps the same handler; the new
                        // window is not added until show is called.
                        created.mListener = old.mListener;
                    }
                    instance = created;
                }
            }
        }
        return instance;
    }

    private static boolean isStale(TestSuiteFloatManager manager, Activity act) {
        if (manager == null) {
            return true;
        }
        Activity old = manager.mAct.get();
        // Stale when there is no manager, its activity was collected, or it belongs to another
        // activity that is finishing or destroyed; a different activity that is still alive keeps
        // the old manager.
        return old == null || (old != act && (old.isFinishing() || old.isDestroyed()));
    }

    public static TestSuiteFloatManager getInstanceMaybeNull() {
        return instance;
    }

    /**
     * 更新是否中止动态检测的那个按钮
     */
    private void updateCloseBtnState() {
        if (mAct == null || mAct.get() == null) {
            //这种情况不应该发生
            Flog.d(TAG, "context is null");
            return;
        }
        // closeIV is created only when null, so repeated updates during one check add a single
        // icon.
        if (DynamicCheckManager.getInstance().isChecking()) {
            if (closeIV == null) {
                closeIV = new ImageView(mAct.get());
                int size = KwaiUtil.dp2px(25);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
                Bitmap assetsBitmap = TestSuiteUtil.getAssetsBitmap("allin_mock_float_close.png");
                if (assetsBitmap != null) {
                    closeIV.setImageBitmap(assetsBitmap);
                }

                layoutParams.gravity = Gravity.RIGHT;
                mFloatContainer.addView(closeIV, layoutParams);
                closeIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        //停止检查
                        DynamicCheckManager.getInstance().setChecking(false);
                    }
                });
            }
        } else {
            //移除
            if (closeIV != null) {
                ViewGroup parent = (ViewGroup) closeIV.getParent();
                // closeIV is cleared only after it is detached, so the next check builds a new
                // icon.
                if (parent != null) {
                    parent.removeView(closeIV);
                    closeIV = null;
                }
            }
        }
    }

    private String getMockFloatText() {
        if (DynamicCheckManager.getInstance().isChecking()) {
            return "动态检测中";
        } else {
            return "Mock调试";
        }
    }


    private void addCloseBtn(Context context) {
        TextView textView = new TextView(context);

    }

    /**
     * 外部状态更新，前往更新mock检测显示状态
     */
    public void updateMockCheckState() {
        if (mFloatView != null) {
            mFloatView.setText(getMockFloatText());
        }
        //更新是否有结束检测的按钮事件
        updateCloseBtnState();
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                startTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                nowX = event.getRawX();
                nowY = event.getRawY();
                tranX = nowX - lastX;
                tranY = nowY - lastY;
                // int += float narrows each sum and drops the fraction: x at 20 plus a 2.7px move
                // becomes 22, while lastX still advances by the full 2.7.
                mParams.x += tranX;
                mParams.y += tranY;
                mWindowManager.updateViewLayout(mFloatContainer, mParams);
                lastX = nowX;
                lastY = nowY;
                return true;
            case MotionEvent.ACTION_UP:
                endTime = System.currentTimeMillis();
                return (endTime - startTime) > 100;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // With no listener set, clicks are only tracked.
        if (mListener != null) {
            mListener.onClick(view);
        }
    }

    public void show() {
        try {
            // Failures, such as adding the container a second time, are logged rather than thrown.
            mWindowManager.addView(mFloatContainer, mParams);
        } catch (Exception e) {
            e.printStackTrace();
            Flog.e(TAG, "show error:" + e.getMessage());
        }
    }

    /**
     * Kept across manager replacement because getInstance copies it to the new instance.
     */
    private FloatViewClickListener mListener;

    public void setFloatViewClickListener(FloatViewClickListener listener) {
        mListener = listener;
    }

    public interface FloatViewClickListener {
        void onClick(View view);
    }

}
