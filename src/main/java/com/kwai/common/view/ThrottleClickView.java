/*
 * Wraps a view's clicks. with stores the view, timeOut sets the window (500 ms by default), and
 * click installs a listener that drops taps arriving within the window after the last handled tap.
 */
package com.kwai.common.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Sets a click listener that ignores further taps for a time after each handled tap:
 * {@code ThrottleClickView.with(view).timeOut(1500).click(listener)}.
 */
public class ThrottleClickView {

    public interface ClickListener {
        void onClick(View view);
    }

    private final View mView;
    private long mTimeOut = 500;

    private ThrottleClickView(View view) {
        mView = view;
    }

    public static ThrottleClickView with(View view) {
        return new ThrottleClickView(view);
    }

    public ThrottleClickView timeOut(long timeOut) {
        mTimeOut = timeOut;
        return this;
    }

    /**
     * Each call to click installs a new listener with its own last-tap time. mTimeOut is read on
     * every tap, so calling timeOut after click still changes the window.
     */
    public void click(final ClickListener listener) {
        if (mView == null) {
            return;
        }
        mView.setOnClickListener(new View.OnClickListener() {
            // -1 means no tap has been handled yet, so the first tap always passes.
            private long mLastClick = -1;

            @Override
            public void onClick(View v) {
                // elapsedRealtime only moves forward, so changing the wall clock cannot open or
                // close the window.
                long now = SystemClock.elapsedRealtime();
                // With 500 ms, taps at 0, 300 and 600 ms: the tap at 300 is dropped and the tap at
                // 600 runs, because dropped taps do not move mLastClick.
                if (mLastClick >= 0 && now - mLastClick < mTimeOut) {
                    return;
                }
                mLastClick = now;
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
