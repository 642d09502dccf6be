/*
 * FrameView subclass whose content is a bare View created on every attachActivity.
 */
package com.kwai.opensdk.bind;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.kwai.common.internal.view.FrameView;

/** The screen binding a tourist to a real account; the carrier login answers it like the login screen. */
public class KwaiBindView extends FrameView {
    private View mView;

    public KwaiBindView(Activity activity, Bundle bundle) {
        super(activity, bundle);
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        // Built here rather than in the constructor, so the view uses the attached activity's
        // context; getView returns null before the first attach.
        mView = new View(activity);
    }

    @Override
    public View getView() {
        return mView;
    }
}
