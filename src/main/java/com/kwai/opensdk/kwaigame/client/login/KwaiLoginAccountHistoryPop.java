/*
 * Drop-down window that shows the account history view, with the same width as the account field
 * it hangs from. At construction it registers an activity lifecycle listener that moves the popup
 * back to the field's window position after a configuration change. Its internal dismiss listener
 * removes that lifecycle listener, so callers must use setOnDismissListenerProxy instead of
 * replacing the dismiss listener.
 */
package com.kwai.opensdk.kwaigame.client.login;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.KwaiGameSDK;

import java.lang.ref.WeakReference;

public class KwaiLoginAccountHistoryPop extends PopupWindow {


    private final KwaiLoginAccountHistoryView historyView;

    /**
     * Held weakly so the popup does not keep the account field alive; the lifecycle callback skips
     * repositioning once it is cleared.
     */
    private WeakReference<View> viewWeakReference;
    private OnDismissListener dismissListener;

    private ActivityLifeCycleListenerImpl activityLifeCycleListener;

    public KwaiLoginAccountHistoryPop(Context context, int accountViewWidth, View accountView) {
        super(context);

        historyView = new KwaiLoginAccountHistoryView(context);
        viewWeakReference = new WeakReference<>(accountView);
        setContentView(historyView);
        setOutsideTouchable(true);
        // A transparent, non-null background lets outside touches dismiss the focusable popup.
        setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        setWidth(accountViewWidth);
        setFocusable(true);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back dismisses the popup but returns false, so the key event is not consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });
        activityLifeCycleListener = new ActivityLifeCycleListenerImpl() {
            @Override
            public void onConfigurationChanged(Activity activity, Configuration newConfig) {
                if (viewWeakReference != null) {
                    final View view = viewWeakReference.get();
                    if (view != null) {
                        // The 300 ms delay lets layout settle after the change before the field's
                        // window location is read; update keeps the current width and height.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int[] location = new int[2];
                                    view.getLocationInWindow(location);
                                    int x = location[0];
                                    int y = location[1];
                                    update(x, y, getWidth(), getHeight());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 300);
                    }
                }
            }
        };
        // The caller's listener is forwarded first, then the lifecycle listener is removed; until
        // dismissal it stays registered with the SDK.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }

                KwaiGameSDK.removeActivityLifeCycleListener(activityLifeCycleListener);
            }
        });
        KwaiGameSDK.addActivityLifeCycleListener(activityLifeCycleListener);
    }

    /**
     * 防止外部覆盖了setOnDismissListener
     */
    public void setOnDismissListenerProxy(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public KwaiLoginAccountHistoryView getHistoryView() {
        return historyView;
    }
}
