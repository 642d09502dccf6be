package com.kwai.opensdk.kwaigame.client.certification.antiaddiction;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Holds the anti-addiction pages of one activity, over everything else in its content. */
public class AntiAddictionFrameViewContainer {
    private static final Map<Activity, AntiAddictionFrameViewContainer> sContainers = new WeakHashMap<>();

    private final Activity mActivity;
    private final List<AntiAddictionFrameView> mFrames = new ArrayList<>();

    private AntiAddictionFrameViewContainer(Activity activity) {
        mActivity = activity;
    }

    /** The activity's container, null when it has none or has finished. */
    public static synchronized AntiAddictionFrameViewContainer getCurrent(Activity activity) {
        AntiAddictionFrameViewContainer container = sContainers.get(activity);
        if (container != null && activity.isFinishing()) {
            sContainers.remove(activity);
            return null;
        }
        return container;
    }

    public static synchronized AntiAddictionFrameViewContainer newInstance(Activity activity) {
        AntiAddictionFrameViewContainer container = new AntiAddictionFrameViewContainer(activity);
        if (sContainers.put(activity, container) == null) {
            removeOnDestroy(activity);
        }
        return container;
    }

    private static void removeOnDestroy(final Activity activity) {
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed != activity) {
                    return;
                }
                synchronized (AntiAddictionFrameViewContainer.class) {
                    sContainers.remove(activity);
                }
                application.unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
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
        frame.attachActivity(mActivity);
        View view = frame.getView();
        if (view == null) {
            return;
        }
        synchronized (AntiAddictionFrameViewContainer.class) {
            mFrames.add(frame);
        }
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
