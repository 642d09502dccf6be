/*
 * A FrameLayout that takes its size from setWidth and setAspectRatio in onMeasure and clips its
 * children to a rounded rectangle in dispatchDraw. Both setters request a new layout, so they can
 * be called in either order. Until both values are positive, the parent's measure specs pass
 * through unchanged.
 */
package com.kwai.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame of a set width whose height follows an aspect ratio (width / height), drawn with round
 * corners.
 */
public class AspectCornerLayout extends FrameLayout {

    private int mWidth;
    private float mAspectRatio;
    private final Path mClipPath = new Path();
    private final float mRadius;

    public AspectCornerLayout(Context context) {
        this(context, null);
    }

    public AspectCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The corner radius is fixed at 12 dp, converted to pixels once here with the display
        // density.
        mRadius = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void setWidth(int width) {
        this.mWidth = width;
        requestLayout();
    }

    public void setAspectRatio(float aspectRatio) {
        this.mAspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWidth > 0 && mAspectRatio > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
            // The height is the width divided by the ratio, cut to an int: a width of 300 with
            // ratio 16/9 gives 168.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (mWidth / mAspectRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The path is rebuilt on every draw from the current size, so a change of size needs no
        // other bookkeeping.
        mClipPath.reset();
        mClipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), mRadius, mRadius, Path.Direction.CW);
        // Saving the canvas and restoring it to the same count limits the clip to the children's
        // drawing.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
