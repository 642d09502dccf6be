/*
 * Ties a FrameView to the container that shows it. Finishing the page also takes it out of that
 * container's list and out of its parent view.
 */
package com.kwai.opensdk.kwaigame.client.certification.antiaddiction;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.kwai.common.internal.view.FrameView;

/**
 * A page of the anti-addiction layer: shown by {@link AntiAddictionFrameViewContainer} above the
 * activity's other pages, and taken off it again by {@link #finish()}.
 */
public abstract class AntiAddictionFrameView extends FrameView {
    private AntiAddictionFrameViewContainer mAntiContainer;

    public AntiAddictionFrameView(Activity activity, Bundle bundle) {
        super(activity, bundle);
    }

    /**
     * Set by AntiAddictionFrameViewContainer.addFrame before the page is attached.
     */
    void setAntiContainer(AntiAddictionFrameViewContainer container) {
        mAntiContainer = container;
    }

    @Override
    public void finish() {
        super.finish();
        AntiAddictionFrameViewContainer container = mAntiContainer;
        // Cleared before removal, so a second finish does not reach the container again.
        mAntiContainer = null;
        if (container != null) {
            container.removeFrame(this);
        }
        View view = getView();
        // The view is detached from whatever parent holds it; for pages added by the container,
        // that is the activity's content view.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
