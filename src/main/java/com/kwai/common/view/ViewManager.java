/*
 * A single shared instance that puts a view at full size on top of an activity's content frame,
 * and later takes it off whatever parent holds it.
 */
package com.kwai.common.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Lays SDK views over an activity's content (full size, on top) and takes them off again.
 */
public class ViewManager {
    private static final ViewManager INSTANCE = new ViewManager();

    private ViewManager() {
    }

    public static ViewManager getInstance() {
        return INSTANCE;
    }

    public void attachActivity(Activity activity, View view) {
        // A finishing activity is skipped, so nothing is added to a window that is going away.
        if (activity == null || view == null || activity.isFinishing()) {
            return;
        }
        ViewParent parent = view.getParent();
        // A view can have only one parent; without this removal, addView throws
        // IllegalStateException when a view is moved from another container.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.bringToFront();
    }

    /**
     * Takes the view off whatever activity holds it; the activity may be null.
     */
    public void detachedActivity(Activity activity, View view) {
        if (view == null) {
            return;
        }
        // Only the view's own parent is used, so this works even when the view was attached
        // elsewhere.
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
