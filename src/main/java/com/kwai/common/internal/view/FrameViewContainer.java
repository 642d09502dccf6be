/*
 * Keeps a static current container for the last activity shown. newInstance replaces it, and
 * getCurrent drops it once that activity finishes or stops being the last one. mFrames works as a
 * stack: addFrame pushes a frame and lays its view over android.R.id.content, removeFrame (called
 * from FrameView.finish) takes it out, and deliverResult passes a finished frame's result to the
 * rest.
 */
package com.kwai.common.internal.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwai.common.ActivityLifeCycleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the FrameViews shown over one activity's content view; the newest is on top.
 */
public class FrameViewContainer {
    /**
     * Guarded by the class lock in getCurrent and newInstance.
     */
    private static FrameViewContainer sCurrent;

    private final Activity mActivity;
    private final List<FrameView> mFrames = new ArrayList<>();

    private FrameViewContainer(Activity activity) {
        this.mActivity = activity;
    }

    /** The container of the activity shown last, null when that activity has finished. */
    public static synchronized FrameViewContainer getCurrent() {
        // For example, if a container was made for activity A and B is now shown, this returns
        // null until newInstance(B) is called.
        if (sCurrent != null && (sCurrent.mActivity.isFinishing()
                || sCurrent.mActivity != ActivityLifeCycleManager.getInstance().getLastActivity())) {
            sCurrent = null;
        }
        return sCurrent;
    }

    public static synchronized FrameViewContainer newInstance(Activity activity) {
        sCurrent = new FrameViewContainer(activity);
        return sCurrent;
    }

    public List<FrameView> getFrames() {
        return mFrames;
    }

    /** The newest frame, null when none is shown. */
    public FrameView getTopFrame() {
        return mFrames.isEmpty() ? null : mFrames.get(mFrames.size() - 1);
    }

    /** Builds the frame's view for the activity and adds it over the content. */
    public void addFrame(FrameView frame) {
        frame.setContainer(this);
        frame.attachActivity(mActivity);
        View view = frame.getView();
        if (view == null) {
            // A frame with no view is never tracked, even though it already got setContainer and
            // attachActivity.
            return;
        }
        // Added before the layout check, so an unseen frame still counts in getTopFrame and still
        // receives results.
        mFrames.add(frame);
        if (!frame.neeAddToLayout()) {
            // A page that works without showing (e.g. a single bind) stays a frame, unseen.
            return;
        }
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    void removeFrame(FrameView frame) {
        mFrames.remove(frame);
        View view = frame.getView();
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    void deliverResult(FrameView frame, int requestCode, int resultCode, Intent data) {
        // Iterates over a copy, so a frame that finishes inside onActivityResult can remove itself
        // without breaking the loop.
        for (FrameView other : new ArrayList<>(mFrames)) {
            other.onActivityResult(requestCode, resultCode, data);
        }
    }
}
