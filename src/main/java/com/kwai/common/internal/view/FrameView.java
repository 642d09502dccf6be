/*
 * Pages drawn inside an existing activity instead of in a new one. A FrameViewContainer calls
 * setContainer and attachActivity before it reads getView, so subclasses must have their view
 * ready by then. finish undoes this: it dismisses any loading view, detaches from the container,
 * and, when setRequest gave a non-negative code, passes the result from setResult to the frames
 * still shown.
 */
package com.kwai.common.internal.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.kwai.allin.ad.view.LoadingView;
import com.kwai.common.login.GameLoginResponse;

/**
 * An in-activity page: built with (Activity, Bundle), shown by {@link FrameViewContainer} over the
 * activity's content, and removed again by {@link #finish()}.
 */
public abstract class FrameView {
    private Activity mActivity;
    private final Bundle mBundle;
    private FrameViewContainer mContainer;
    /**
     * -1 means no result is wanted; finish delivers a result only for values of 0 and above.
     */
    protected int mRequestCode = -1;
    /** True from attachActivity until finish. */
    protected boolean mIsAttach;
    /**
     * At most one at a time: showLoading does nothing while one is up, or when there is no
     * activity.
     */
    private LoadingView mLoadingView;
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
        mIsAttach = true;
    }

    public void detachedActivity() {
    }

    void setContainer(FrameViewContainer container) {
        this.mContainer = container;
    }

    public void processParams(Bundle bundle) {
    }

    public void processIntent(Bundle bundle) {
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    /** A login answer for this page; the login screens handle it. */
    /** Whether the container shows the page's view; a page that only works in the background says false. */
    public boolean neeAddToLayout() {
        return true;
    }

    public void onLoginResponse(GameLoginResponse response) {
    }

    /** Shows a loading indicator over the activity until dismissLoading. */
    public void showLoading() {
        if (mLoadingView == null && mActivity != null) {
            mLoadingView = LoadingView.show(mActivity, false);
        }
    }

    public void dismissLoading() {
        // Cleared before removal, so a repeated call does nothing.
        LoadingView loadingView = mLoadingView;
        mLoadingView = null;
        if (loadingView != null) {
            loadingView.removeSelf();
        }
    }

    /** Hides the page while another one covers it. */
    public void hide() {
        View view = getView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void show() {
        View view = getView();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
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

    /**
     * Never reset, so a finished page keeps reporting true even if it is added again.
     */
    private boolean mFinishing;

    /** True once the page has been finished. */
    public boolean isFinishing() {
        return mFinishing;
    }

    /** Removes the page from its container, handing a set result to the activity's onActivityResult. */
    public void finish() {
        mFinishing = true;
        mIsAttach = false;
        dismissLoading();
        // Taken and cleared first, so a second call to finish skips both removal and delivery.
        FrameViewContainer container = mContainer;
        mContainer = null;
        if (container != null) {
            // Removed before delivering, so the finished page is not among the frames that receive
            // its own result.
            container.removeFrame(this);
            if (mRequestCode >= 0 && mActivity != null) {
                container.deliverResult(this, mRequestCode, mResultCode, mResultData);
            }
        }
        // Runs last, after the view is off screen and the result has been delivered.
        detachedActivity();
    }
}
