/*
 * Draws a round badge: a filled circle as large as the view's shorter side allows, with an
 * optional label centered on it. The label's text size is raised during each draw until the text
 * nearly spans the view's width. setText and setBgColor change the stored state and call
 * invalidate, so that onDraw repaints with the new text or color.
 */
package com.kwai.allin.testsuite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.kwai.allin.testsuite.TestSuiteConstant;

public class TestSuiteFloatView extends View {

    /**
     * Starting label size in pixels, because Paint.setTextSize takes raw pixels.
     */
    private int DEFAULT_TEXT_SIZE = 20;

    private Paint mPaint;
    private Paint mTextPaint;

    private String mText;

    public TestSuiteFloatView(Context context) {
        super(context);
        init();
    }

    public TestSuiteFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TestSuiteFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(TestSuiteConstant.COLOR_BUTTON_BG);
        // This sets an alpha of 229 out of 255, about 90% opaque. setBgColor later replaces it,
        // because Paint.setColor takes its alpha from the new color.
        mPaint.setAlpha(229);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(DEFAULT_TEXT_SIZE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle is centered and limited by the shorter side; for example, a 100x80 view gives
        // a radius of 40 at (50, 40).
        int radius = Math.min(getWidth() / 2, getHeight() / 2 );
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, mPaint);

        drawTextWithCenterPoint(canvas, getWidth() / 2, getHeight() / 2, mText, mTextPaint);
    }

    private void drawTextWithCenterPoint(Canvas canvas, int x, int y, String text, Paint paint) {
        // Null or empty text draws only the circle.
        if(TextUtils.isEmpty(text)){
            return ;
        }

        // The size only grows, and it persists in mTextPaint, so later texts start from the size
        // already reached. If the width is 40 px or less, maxSize is not positive and the size is
        // not raised.
        int maxSize = getWidth() - 40;
        while (paint.measureText(text) < maxSize) {
            paint.setTextSize(paint.getTextSize() + 1);
        }

        float textWidth = paint.measureText(text);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Half of the font's full height. Adding it to the center y and subtracting bottom places
        // the baseline so that the glyph box is vertically centered on y.
        float textHeight =  (fontMetrics.bottom - fontMetrics.top) / 2;

        canvas.drawText(text, x - (textWidth / 2), y + textHeight - fontMetrics.bottom, paint);
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    public void setBgColor(int color){
        mPaint.setColor(color);
        invalidate();
    }
}
