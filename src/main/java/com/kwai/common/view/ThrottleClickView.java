package com.kwai.common.view;

import android.os.SystemClock;
import android.view.View;

/**
 * A view's click listener that lets through one click per time-out: clicks sooner than the
 * time-out after the last one that passed are dropped (a double tap acts once).
 */
public class ThrottleClickView {
    private static final long DEFAULT_TIME_OUT = 1000;

    private final View view;
    private long timeOut = DEFAULT_TIME_OUT;

    private ThrottleClickView(View view) {
        this.view = view;
    }

    public static ThrottleClickView with(View view) {
        return new ThrottleClickView(view);
    }

    public ThrottleClickView timeOut(long millis) {
        this.timeOut = millis;
        return this;
    }

    public void click(final ClickListener listener) {
        final long window = timeOut;
        view.setOnClickListener(new View.OnClickListener() {
            private long last = -1;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                if (last >= 0 && now - last < window) {
                    return;
                }
                last = now;
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public interface ClickListener {
        void onClick(View view);
    }
}
