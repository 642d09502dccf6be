/*
 * Shows a full-screen loading overlay with a spinning white arc on a dark rounded square. Each
 * constructor wraps the view in its own FrameLayout, where it sits 60dp square and centred. show()
 * attaches that frame to the activity's decor view, and removeSelf() takes it down again. onDraw
 * keeps the spinner moving by advancing the arc angle and scheduling its own next redraw. A tap on
 * the overlay closes it only when outside-touch cancelling is on, or when more than 20 seconds
 * have passed since construction.
 */
package com.kwai.allin.ad.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwai.common.utils.ThreadUtil;
import com.kwai.common.utils.ViewUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class LoadingView extends View {


    private int mWidth, mHeight;
    private RectF mRectF;

    //当前角度
    private float maxAngle = 0;
    //圆弧宽度
    private float mArcWidth;
    //画笔
    private Paint mPaint,mBackPaint;

    /**
     * Bounds of the arc, inset from the view edges by four stroke widths so the round-capped
     * stroke stays inside the background square.
     */
    private RectF mCircleRectF;

    /**
     * These defaults are overwritten by the colour constructor before initAttrs reads them. That
     * is why its assignments come first.
     */
    private int COLOR_CIRCLE = Color.WHITE;
    private int COLOR_BACKGROUND = Color.parseColor("#88000000");
    /**
     * Read by the overlay click listener to decide whether a tap may close the overlay.
     */
    private boolean canceledOnTouchOutside;
    /**
     * Full-screen container that owns this view, and the thing actually added to and removed from
     * the activity window.
     */
    private FrameLayout frameLayout;
    /**
     * Construction time in milliseconds, used by the 20-second tap-to-close rule.
     */
    private long showTime;


    public LoadingView(Context context) {
        this(context,null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context,attrs);
    }

    /**
     * Takes colours directly instead of from XML, so the background paint in initAttrs picks up
     * backgroundcolor. The arc colour is applied later, in onSizeChanged.
     */
    public LoadingView(Context context, int circleColor, int backgroundcolor) {
        super(context);
        COLOR_CIRCLE = circleColor;
        COLOR_BACKGROUND = backgroundcolor;
        initAttrs(context, null);
    }

    private void initAttrs(Context context,AttributeSet attrs) {
        //px
        mArcWidth = dip2px(context, 3);
        //画笔
        mPaint = new Paint();
        mBackPaint = new Paint();
        mBackPaint.setColor(COLOR_BACKGROUND);
        //抗锯齿
        mPaint.setAntiAlias(true);
        //描边
        mPaint.setStyle(Paint.Style.STROKE);
        //画笔宽度
        mPaint.setStrokeWidth(mArcWidth);
        //圆角
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        // Each instance builds its own wrapper frame here, so every LoadingView has exactly one
        // container ready before show() attaches it.
        frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewUtil.dip2px(context, 60), ViewUtil.dip2px(context, 60));
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.addView(LoadingView.this, layoutParams);
        showTime = System.currentTimeMillis();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //获得宽度
        mWidth = getWidth();
        mHeight = getHeight();

        mRectF = new RectF(0, 0, mWidth, mHeight);
        // Example: at density 2 the stroke is 6px, so a 120px view gets an arc box from 24 to 96
        // on both axes.
        mCircleRectF = new RectF(mArcWidth * 4, mArcWidth * 4, mWidth - mArcWidth * 4, mHeight - mArcWidth * 4);

        //设置圆弧颜色
        mPaint.setColor(COLOR_CIRCLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn outside the save/restore pair, so the rotation below affects
        // only the arc.
        canvas.drawRoundRect(mRectF, 10, 10, mBackPaint);
        canvas.save();

        //旋转角度
        canvas.rotate(maxAngle / 360, mWidth / 2, mHeight / 2);
        //绘制圆弧
        canvas.drawArc(mCircleRectF, maxAngle, 360 - maxAngle, false, mPaint);

        canvas.restore();
        // maxAngle grows by 10 per frame. After the frame drawn at 730 it resets, and the next
        // frame draws at 10.
        if (maxAngle > 360 * 2) {
            maxAngle = 0;
        }

        maxAngle += 10;
        // Each draw queues another redraw 30 ms later, so the animation runs for as long as the
        // view keeps being drawn.
        postInvalidateDelayed(30);
    }


    public void setCanceledOnTouchOutside(boolean bl) {
        canceledOnTouchOutside = bl;
    }

    /**
     * Rounds to the nearest pixel, e.g. 3dp at density 2.75 gives 3 * 2.75 + 0.5 = 8.75, truncated
     * to 8.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }




    /**
     * Creates the view on the caller's thread and hands the attach step to ThreadUtil.executeUI.
     * Callers keep the returned view so they can call removeSelf.
     */
    public static LoadingView show(final Activity activity, boolean canCanceledOnTouchOutside) {
        final LoadingView view = new LoadingView(activity);
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                view.setCanceledOnTouchOutside(canCanceledOnTouchOutside);
                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                view.addToViewGroup(decorView);
            }
        });
        return view;
    }

    /**
     * Does nothing for a null group. Otherwise the frame is stretched to MATCH_PARENT, so it
     * covers the whole window and takes taps meant for what lies underneath.
     */
    private void addToViewGroup(ViewGroup group) {
        if (group != null) {
            frameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    // Example: with cancelling off, a tap 5 s after construction is ignored, while
                    // a tap at 21 s removes the overlay.
                    if (canceledOnTouchOutside||(System.currentTimeMillis()-showTime)>20000) {
                        removeSelf();
                    }
                }
            });
            group.addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Detaches the spinner from its frame, then detaches the frame from the window if it is
     * attached. If the frame has no parent yet, it is hidden instead.
     */
    public void removeSelf() {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                frameLayout.removeView(LoadingView.this);
                if (frameLayout.getParent()!=null){
                    ((ViewGroup) frameLayout.getParent()).removeView(frameLayout);
                }else {
                    Log.d("LoadView","getParent is null ");
                    frameLayout.setVisibility(View.GONE);
                }

            }
        });
    }
}
