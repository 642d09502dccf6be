package com.kwai.common.internal.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * An in-activity page: built with (Activity, Bundle), shown by {@link FrameViewContainer} over the
 * activity's content, and removed again by {@link #finish()}.
 */
public abstract class FrameView {
    private Activity mActivity;
    private final Bundle mBundle;
    private FrameViewContainer mContainer;
    protected int mRequestCode = -1;
    private int mResultCode;
    private Intent mResultData;

    public FrameView(Activity activity, Bundle bundle) {
        this.mActivity = activity;
        this.mBundle = bundle;
    }

    public abstract View getView();

    public Activity getActivity() {
        return mActivity;
    }

    /** Called by the container before the view is added; subclasses build their view here. */
    public void attachActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void detachedActivity() {
    }

    void setContainer(FrameViewContainer container) {
        this.mContainer = container;
    }

    public void processParams(Bundle bundle) {
    }

    public void onNewIntent(Bundle bundle) {
    }

    /** Back closes the page. */
    public void onBackPressed() {
        finish();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void setRequest(int requestCode) {
        this.mRequestCode = requestCode;
    }

    public void setResult(int resultCode) {
        setResult(resultCode, null);
    }

    public void setResult(int resultCode, Intent data) {
        this.mResultCode = resultCode;
        this.mResultData = data;
    }

    public void runOnUiThread(Runnable runnable) {
        if (mActivity != null) {
            mActivity.runOnUiThread(runnable);
        }
    }

    private boolean mFinishing;
    private android.widget.ProgressBar mLoading;

    /** True once the page has been finished. */
    public boolean isFinishing() {
        return mFinishing;
    }

    /** Hides the page's view, keeping the page (a page over it is shown instead). */
    public void hide() {
        if (getView() != null) {
            getView().setVisibility(View.GONE);
        }
    }

    public void show() {
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }

    /** A spinner over the activity's content while the page waits for the server. */
    public void showLoading() {
        if (mActivity == null || mLoading != null) {
            return;
        }
        android.view.ViewGroup content = mActivity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        mLoading = new android.widget.ProgressBar(mActivity);
        content.addView(mLoading, new android.widget.FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER));
    }

    public void dismissLoading() {
        if (mLoading != null && mLoading.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) mLoading.getParent()).removeView(mLoading);
        }
        mLoading = null;
    }

    /** Removes the page from its container, handing a set result to the activity's onActivityResult. */
    public void finish() {
        mFinishing = true;
        dismissLoading();
        FrameViewContainer container = mContainer;
        mContainer = null;
        if (container != null) {
            container.removeFrame(this);
            if (mRequestCode >= 0 && mActivity != null) {
                container.deliverResult(this, mRequestCode, mResultCode, mResultData);
            }
        }
        detachedActivity();
    }
}
