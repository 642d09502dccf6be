/*
 * assistActivity attaches to the first child of the content frame. The instance stays alive only
 * through the global-layout listener it registers, which is never removed. Each layout pass
 * compares the visible frame with the last one and rewrites the child's height only when it
 * changed.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * A full-screen activity is not resized when the soft keyboard opens (Android issue 5497): this
 * watches the window's visible height and fits the content view into it, so a page's input stays
 * above the keyboard, and tells the listener when the keyboard shows or hides. The keyboard counts
 * as shown when it covers more than a quarter of the window.
 */
public class AndroidBug5497Workaround {

    public interface KeyBoardVisibleListener {
        void onChange(boolean visible);
    }

    private final View child;
    private final KeyBoardVisibleListener listener;
    /**
     * Starts at 0, so the first real layout always gets through.
     */
    private int usableHeightPrevious;
    private boolean keyboardVisible;

    public static void assistActivity(Activity activity, KeyBoardVisibleListener listener) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // With no child yet nothing is attached, so this must be called after setContentView.
        if (content != null && content.getChildCount() > 0) {
            new AndroidBug5497Workaround(content.getChildAt(0), listener);
        }
    }

    private AndroidBug5497Workaround(View child, KeyBoardVisibleListener listener) {
        this.child = child;
        this.listener = listener;
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeToVisibleHeight();
            }
        });
    }

    private void resizeToVisibleHeight() {
        Rect visible = new Rect();
        child.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom - visible.top;
        int fullHeight = child.getRootView().getHeight();
        // Unchanged heights are skipped because requestLayout starts another layout pass, which
        // would otherwise repeat.
        if (usableHeight == usableHeightPrevious || fullHeight <= 0) {
            return;
        }
        usableHeightPrevious = usableHeight;
        // For example, with a root height of 1920 and a visible height of 1000, 920 is more than
        // 480, so the child gets height 1000. With a visible height of 1800, 120 is not, so it
        // gets MATCH_PARENT.
        boolean shown = fullHeight - usableHeight > fullHeight / 4;
        ViewGroup.LayoutParams params = child.getLayoutParams();
        params.height = shown ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        child.requestLayout();
        // The listener hears only changes, not every resize.
        if (shown != keyboardVisible) {
            keyboardVisible = shown;
            if (listener != null) {
                listener.onChange(shown);
            }
        }
    }
}
