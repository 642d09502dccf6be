/*
 * Keeps one container per activity in a static weak map and stacks anti-addiction pages over the
 * activity's content view. newInstance makes and registers a container, and getCurrent looks it
 * up. addFrame attaches a page and adds its view full-size on top, and a page's finish calls
 * removeFrame. The map and every container's frame list share the class lock. hasAntiAddictionView
 * also takes that lock to see whether any unfinished activity still shows a page. Entries go when
 * the activity is destroyed or is found finishing.
 */
package com.kwai.opensdk.kwaigame.client.certification.antiaddiction;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.GlobalData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Holds the anti-addiction pages of one activity, over everything else in its content. */
public class AntiAddictionFrameViewContainer {
    private static final Map<Activity, AntiAddictionFrameViewContainer> sContainers = new WeakHashMap<>();

    static {
        // A destroyed activity's container goes with it, as its frames' views hold the activity.
        GlobalData.addActivityLifeCycleListener(new ActivityLifeCycleListenerImpl() {
            @Override
            public void onDestroy(Activity activity) {
                synchronized (AntiAddictionFrameViewContainer.class) {
                    sContainers.remove(activity);
                }
            }
        });
    }

    private final Activity mActivity;
    private final List<AntiAddictionFrameView> mFrames = new ArrayList<>();

    private AntiAddictionFrameViewContainer(Activity activity) {
        mActivity = activity;
    }

    /** The activity's container, null when it has none or has finished. */
    public static synchronized AntiAddictionFrameViewContainer getCurrent(Activity activity) {
        AntiAddictionFrameViewContainer container = sContainers.get(activity);
        // A finishing activity's container is dropped on lookup, so it reads as having none.
        if (container != null && activity.isFinishing()) {
            sContainers.remove(activity);
            return null;
        }
        return container;
    }

    public static synchronized AntiAddictionFrameViewContainer newInstance(Activity activity) {
        AntiAddictionFrameViewContainer container = new AntiAddictionFrameViewContainer(activity);
        // Replaces any container the activity already had in the map.
        sContainers.put(activity, container);
        return container;
    }

    /** True while a live activity shows an anti-addiction page. */
    public static synchronized boolean hasAntiAddictionView() {
        for (Map.Entry<Activity, AntiAddictionFrameViewContainer> entry : sContainers.entrySet()) {
            if (!entry.getKey().isFinishing() && !entry.getValue().mFrames.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public void addFrame(AntiAddictionFrameView frame) {
        frame.setAntiContainer(this);
        // getView is read only after the page is attached. A page with no view at that point is
        // neither recorded nor shown.
        frame.attachActivity(mActivity);
        View view = frame.getView();
        if (view == null) {
            return;
        }
        synchronized (AntiAddictionFrameViewContainer.class) {
            mFrames.add(frame);
        }
        // Added last to the content view with MATCH_PARENT on both sides, so it covers everything
        // added before it; like any view change, this must happen on the main thread.
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    void removeFrame(AntiAddictionFrameView frame) {
        synchronized (AntiAddictionFrameViewContainer.class) {
            mFrames.remove(frame);
        }
    }
}
