/*
 * Builds modal tip prompts in two ways: as real Dialog windows, or as overlay views inflated and
 * placed over an activity's content. The overlays are placed either through
 * ViewManager.attachActivity or by adding them straight to the window's decor view. Layouts and
 * view ids are all looked up by name at run time through ResourceManager, so every layout used
 * must contain the ids each method searches for. Every click handler first reports the click to
 * SensorsDataAutoTrackHelper; most then call the caller's listener and take the overlay out of its
 * parent. Nothing is kept in fields: each prompt's state lives only in the views and listeners its
 * anonymous handlers capture.
 */
package com.kwai.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ResourceManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * A holder of static methods only, with no fields, so separate calls share no state and two
 * prompts can be open at once without knowing about each other.
 */
public class TipDialog {

    /**
     * Builds but does not show a Dialog over the activity ActivityLifeCycleManager reports as
     * last. The confirm handler never dismisses the dialog itself; it passes the Dialog to the
     * listener, which must call show() and later dismiss() on it.
     */
    public static Dialog createTipDialog(String title, String msg, String confirmText, final OnConfirmBtnClickListener confirmBtnClickListener) {
        final Activity context = ActivityLifeCycleManager.getInstance().getLastActivity();
        // With no tracked activity there is nothing to attach a window to, so null is returned and
        // callers must check for it before calling show().
        if (null == context) return null;
        final Dialog dialog = new Dialog(context, ResourceManager.findStyleId(context, "kwai_dialog"));
        // Both flags are off, so neither the back key nor a touch outside closes the dialog; only
        // code run from the button handler can close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            // A transparent background replaces the theme's window background, so only what the
            // layout itself draws is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        // The content must be set before the findViewById calls below, because Dialog.findViewById
        // searches this content view; called earlier, they would find nothing.
        dialog.setContentView(ResourceManager.findLayoutByName(context, "dialog_kwai"));

        // The layout must have a view with this id. Otherwise findViewById returns null and the
        // setOnClickListener call just after it throws a NullPointerException.
        TextView mTvDialogOk = (TextView) dialog.findViewById(ResourceManager.findIdByName(context, "tv_dialog_ok"));
        mTvDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (confirmBtnClickListener != null) {
                    confirmBtnClickListener.onClick(dialog);
                }
            }
        });
        mTvDialogOk.setText(confirmText);
        TextView mTvDialogTitle = (TextView) dialog.findViewById(ResourceManager.findIdByName(context, "tv_dialog_title"));
        mTvDialogTitle.setText(title);
        TextView mTvDialogMessage = (TextView) dialog.findViewById(ResourceManager.findIdByName(context, "tv_dialog_message"));
        mTvDialogMessage.setText(msg);

        return dialog;
    }

    /**
     * Same build as createTipDialog, with two changes: the message is left-aligned and a close
     * button is shown. Close and confirm both call the one listener with the same Dialog, so the
     * listener is not told which of the two was tapped.
     */
    public static Dialog createCloseTipDialog(String title, String msg, String confirmText, final OnConfirmBtnClickListener confirmBtnClickListener) {
        final Activity context = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (null == context) return null;
        final Dialog dialog = new Dialog(context, ResourceManager.findStyleId(context, "kwai_dialog"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        dialog.setContentView(ResourceManager.findLayoutByName(context, "dialog_kwai"));
        TextView mTvDialogOk = (TextView) dialog.findViewById(ResourceManager.findIdByName(context, "tv_dialog_ok"));
        mTvDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (confirmBtnClickListener != null) {
                    confirmBtnClickListener.onClick(dialog);
                }
            }
        });
        mTvDialogOk.setText(confirmText);
        TextView mTvDialogTitle = (TextView) dialog.findViewById(ResourceManager.findIdByName(context, "tv_dialog_title"));
        mTvDialogTitle.setText(title);
        TextView mTvDialogMessage = (TextView) dialog.findViewById(ResourceManager.findIdByName(context, "tv_dialog_message"));
        // Left gravity here differs from createTipDialog, which keeps whatever gravity the shared
        // layout gives the message view.
        mTvDialogMessage.setGravity(Gravity.LEFT);
        mTvDialogMessage.setText(msg);
        View viewCloseBtn = dialog.findViewById(ResourceManager.findIdByName(context, "close_btn"));
        // The close button is forced visible whatever its state in the layout, because this
        // variant depends on it being present.
        viewCloseBtn.setVisibility(View.VISIBLE);
        viewCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Dialog内部不触发消失事件,除非用户主动点击取消才消失
                if (confirmBtnClickListener != null) {
                    confirmBtnClickListener.onClick(dialog);
                }
            }
        });

        return dialog;
    }

    /**
     * Builds and shows a Dialog at once, with its own inflated layout. The close, OK and cancel
     * buttons each dismiss the dialog and then call a listener, and close shares cancellistener
     * with the cancel button.
     */
    @SuppressWarnings("unused")
    public static void showTipDialog(final Activity activity, String title, String msg,
                                     String sure, String cancel,
                                     final View.OnClickListener oklistener,
                                     final View.OnClickListener cancellistener) {
        // With no usable activity the prompt is skipped and treated as confirmed: oklistener runs
        // with a null View. Here oklistener is called without a null check, so callers reaching
        // this branch must pass one.
        if (null == activity || activity.isFinishing()) {
            oklistener.onClick(null);
            return;
        }
        final Dialog wrapper = new Dialog(activity, ResourceManager.findStyleId(activity, "kwai_dialog"));
        wrapper.setCanceledOnTouchOutside(false);
        wrapper.setCancelable(false);
        if (wrapper.getWindow() != null) {
            wrapper.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

        // Inflating with a null root means the layout params declared on the layout's root are not
        // applied; setContentView supplies the sizing instead.
        View view = LayoutInflater.from(activity).inflate(ResourceManager.findLayoutByName(activity, "activity_kwai_dialog_tip"), null);
        // Clears the root view's background so it does not cover the transparent window background
        // set above.
        view.setBackgroundColor(Color.TRANSPARENT);
        wrapper.setContentView(view);

        TextView mTvDialogTitle = (TextView) view.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_title"));
        mTvDialogTitle.setText(title);
        final TextView mTvDialogMessage = (TextView) view.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_message"));
        mTvDialogMessage.setText(msg);

        View viewCloseBtn = view.findViewById(ResourceManager.findIdByName(activity, "close_btn"));
        // Close and cancel run the same code. A caller can only tell them apart by the id of the
        // View passed to cancellistener.
        viewCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Dismissing before the listener runs means the dialog is already gone even if the
                // listener throws.
                wrapper.dismiss();
                if (cancellistener != null)
                    cancellistener.onClick(v);
            }
        });

        TextView mTvDialogOk = (TextView) view.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_ok"));
        mTvDialogOk.setText(sure);
        mTvDialogOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                wrapper.dismiss();
                if (oklistener != null)
                    oklistener.onClick(v);
            }
        });

        TextView mTvDialogCancel = (TextView) view.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_cancel"));
        mTvDialogCancel.setText(cancel);
        mTvDialogCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                wrapper.dismiss();
                if (cancellistener != null)
                    cancellistener.onClick(v);
            }
        });
        // Shown only after every view has its text and handler, so a tap can never reach a button
        // that is not yet wired.
        wrapper.show();
    }

    /**
     * Shows an overlay with OK and cancel through ViewManager instead of a Dialog. Only OK calls
     * the listener; cancel just removes the overlay without any callback.
     */
    public static void showTip(Activity activity, String title, String msg,
                               String sure, String cancel,
                               final View.OnClickListener listener) {
        // A null activity counts as confirmation: the listener is called with a null View. The
        // listener is used without a null check on this path.
        if (null == activity) {
            listener.onClick(null);
            return;
        }
        Flog.d("tip", String.format("activity %s", activity));
        // When the caller passes the main activity, the tip moves to the activity on top so that
        // it appears on the screen the user is looking at. For example, with main activity A and B
        // on top, passing A shows the tip on B; if B is finishing, it falls back to A.
        if (GlobalData.getMainActivity() != null
                && GlobalData.getMainActivity().equals(activity)) {
            activity = ActivityLifeCycleManager.getInstance().getLastActivity();
            if (activity.isFinishing()) {
                activity = GlobalData.getMainActivity();
            } else {
                Flog.d("tip", String.format("activity replace %s", activity));
            }
        }
        Flog.d("tip", "showTip one");
        // Inflated with no parent; ViewManager gets the view in the next step, and each handler
        // later undoes that by removing the view and calling detachedActivity.
        final View dialog = LayoutInflater.from(activity).inflate(
                ResourceManager.findLayoutByName(activity, "dialog_kwai_tip"), null);

        ViewManager.getInstance().attachActivity(activity, dialog);

        TextView mTvDialogTitle = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_title"));
        mTvDialogTitle.setText(title);
        TextView mTvDialogMessage = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_message"));
        mTvDialogMessage.setText(msg);

        TextView mTvDialogOk = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_ok"));
        mTvDialogOk.setText(sure);
        mTvDialogOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The listener runs while the overlay is still attached, so it can still read
                // views inside it before removal.
                if (listener != null)
                    listener.onClick(v);
                // The parent check makes removal a no-op once the view is detached, for example on
                // a second tap after the first one has already removed it.
                ViewParent root = dialog.getParent();
                if (root instanceof ViewGroup) {
                    ((ViewGroup) root).removeView(dialog);
                }
                // Only the view is passed here; the activity argument is null in every detach call
                // in this class.
                ViewManager.getInstance().detachedActivity(null, dialog);
            }
        });

        TextView mTvDialogCancel = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_cancel"));
        mTvDialogCancel.setText(cancel);
        // Cancel removes and detaches the overlay but calls no listener, because this overload
        // accepts only one.
        mTvDialogCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                ViewParent root = dialog.getParent();
                if (root instanceof ViewGroup) {
                    ((ViewGroup) root).removeView(dialog);
                }
                ViewManager.getInstance().detachedActivity(null, dialog);
            }
        });
    }

    /**
     * Two-listener variant of the ViewManager overlay, with close, OK, cancel and background taps.
     * OK calls oklistener. Cancel and a tap on the background both call cancellistener, while
     * close calls nothing. Every path removes and detaches the overlay.
     */
    public static void showTip(Activity activity, String title, String msg,
                               String sure, String cancel,
                               final View.OnClickListener oklistener,
                               final View.OnClickListener cancellistener) {
        if (null == activity) {
            oklistener.onClick(null);
            return;
        }
        Flog.d("tip", String.format("activity %s", activity));
        if (GlobalData.getMainActivity() != null
                && GlobalData.getMainActivity().equals(activity)) {
            activity = ActivityLifeCycleManager.getInstance().getLastActivity();
            if (activity.isFinishing()) {
                activity = GlobalData.getMainActivity();
            } else {
                Flog.d("tip", String.format("activity replace %s", activity));
            }
        }
        Flog.d("tip", "showTip two");
        final View dialog = LayoutInflater.from(activity).inflate(
                ResourceManager.findLayoutByName(activity, "activity_kwai_common_tip"), null);

        // A View keeps only one click listener, so this do-nothing handler is in effect only until
        // the one set near the end of the method replaces it.
        dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ViewManager.getInstance().attachActivity(activity, dialog);

        TextView mTvDialogTitle = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_title"));
        mTvDialogTitle.setText(title);
        TextView mTvDialogMessage = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_message"));
        mTvDialogMessage.setText(msg);

        // Close dismisses without any listener callback, so a caller waiting for either OK or
        // cancel gets neither when the user closes.
        dialog.findViewById(ResourceManager.findIdByName(activity, "close_btn")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                ViewParent root = dialog.getParent();
                if (root instanceof ViewGroup) {
                    ((ViewGroup) root).removeView(dialog);
                }
                ViewManager.getInstance().detachedActivity(null, dialog);
                Flog.d("tip", "close");
            }
        });

        TextView mTvDialogOk = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_ok"));
        mTvDialogOk.setText(sure);
        mTvDialogOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (oklistener != null)
                    oklistener.onClick(v);
                ViewParent root = dialog.getParent();
                if (root instanceof ViewGroup) {
                    ((ViewGroup) root).removeView(dialog);
                }
                ViewManager.getInstance().detachedActivity(null, dialog);
                Flog.d("tip", "confirm");
            }
        });

        TextView mTvDialogCancel = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_cancel"));
        mTvDialogCancel.setText(cancel);
        mTvDialogCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (cancellistener != null)
                    cancellistener.onClick(v);
                ViewParent root = dialog.getParent();
                if (root instanceof ViewGroup) {
                    ((ViewGroup) root).removeView(dialog);
                }
                ViewManager.getInstance().detachedActivity(null, dialog);
                Flog.d("tip", "cancel");
            }
        });
        // Replaces the earlier background handler. Android sends a tap to the deepest clickable
        // view, so the buttons keep their own handlers. Taps on non-clickable parts of the overlay
        // reach this handler and count as cancel.
        dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (cancellistener != null)
                    cancellistener.onClick(v);
                ViewParent root = dialog.getParent();
                if (root instanceof ViewGroup) {
                    ((ViewGroup) root).removeView(dialog);
                }
                ViewManager.getInstance().detachedActivity(null, dialog);
                Flog.d("tip", "cancel");
            }
        });
    }

    /**
     * Convenience overload: the overlay closes on a background tap, just as it does on OK.
     */
    public static void showSimpleTip(Activity activity, String title, String msg, String sure, final View.OnClickListener listener) {
        showSimpleTip(activity, title, msg, sure, true, listener);
    }

    /**
     * One-button overlay through ViewManager. OK always calls the listener and removes the
     * overlay. A background tap does the same only when cancelable is true; otherwise the tap is
     * swallowed and the overlay stays.
     */
    public static void showSimpleTip(Activity activity, String title, String msg, String sure, boolean cancelable, final View.OnClickListener listener) {
        if (null == activity) {
            listener.onClick(null);
            return;
        }
        Flog.d("tip", String.format("activity %s", activity));
        if (GlobalData.getMainActivity() != null
                && GlobalData.getMainActivity().equals(activity)) {
            activity = ActivityLifeCycleManager.getInstance().getLastActivity();
            if (activity.isFinishing()) {
                activity = GlobalData.getMainActivity();
            } else {
                Flog.d("tip", String.format("activity replace %s", activity));
            }
        }
        Flog.d("tip", "showSimpleTip");
        // The parameter is copied into a final local so the anonymous background handler below can
        // capture it.
        final boolean cancel = cancelable;
        final View dialog = LayoutInflater.from(activity).inflate(
                ResourceManager.findLayoutByName(activity, "dialog_kwai_simple_tip"), null);
        TextView mTvDialogTitle = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_title"));
        mTvDialogTitle.setText(title);
        TextView mTvDialogMessage = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_message"));
        mTvDialogMessage.setText(msg);

        // Unlike the showTip overloads, the overlay is handed to ViewManager only after its title
        // and message are set.
        ViewManager.getInstance().attachActivity(activity, dialog);
        TextView mTvDialogOk = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_ok"));
        mTvDialogOk.setText(sure);
        mTvDialogOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (listener != null)
                    listener.onClick(v);
                ViewParent root = dialog.getParent();
                if (root instanceof ViewGroup) {
                    ((ViewGroup) root).removeView(dialog);
                }
                ViewManager.getInstance().detachedActivity(null, dialog);
                Flog.d("tip", "confirm");
            }
        });
        // When cancelable is true, a background tap calls the same listener as OK. The listener
        // can only tell the two apart by the View it receives: the overlay root here, the OK
        // button there.
        dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // When cancelable is false the tap still reaches this handler, which consumes it.
                // It therefore never passes through to the content below, and the overlay stays.
                if (!cancel)
                    return;
                if (listener != null)
                    listener.onClick(v);
                ViewParent root = dialog.getParent();
                if (root instanceof ViewGroup) {
                    ((ViewGroup) root).removeView(dialog);
                }
                ViewManager.getInstance().detachedActivity(null, dialog);
                Flog.d("tip", "cancel");
            }
        });
    }

    /**
     * Wraps the plain message in a SpannableStringBuilder so that both overloads use the same
     * link-aware path.
     */
    public static void showSimpleTipWithoutIcon(Activity activity, String title, String msg, String sure, final View.OnClickListener listener) {
        showSimpleTipWithoutIcon(activity, title, new SpannableStringBuilder(msg), sure, listener);
    }

    /**
     * One-button overlay added straight to the window's decor view, with no ViewManager and no
     * main-activity redirect. The close button only removes the overlay; OK and background taps
     * call the listener and then remove it.
     */
    public static void showSimpleTipWithoutIcon(Activity activity, String title, SpannableStringBuilder msgBuilder, String sure, final View.OnClickListener listener) {
        if (null == activity) {
            // Unlike the ViewManager overloads, the listener is null-checked before being called
            // with a null View.
            if (listener != null)
                listener.onClick(null);
            return;
        }
        final View dialog = LayoutInflater.from(activity).inflate(
                ResourceManager.findLayoutByName(activity, "dialog_kwai_simple_tip_withouticon"), null);
        TextView mTvDialogTitle = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_title"));
        mTvDialogTitle.setText(title);
        TextView mTvDialogMessage = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_message"));
        // LinkMovementMethod lets ClickableSpans in the message react to taps. The transparent
        // highlight hides the colored box Android would otherwise draw over a pressed link.
        mTvDialogMessage.setMovementMethod(LinkMovementMethod.getInstance());
        mTvDialogMessage.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
        mTvDialogMessage.setText(msgBuilder);

        View close = dialog.findViewById(ResourceManager.findIdByName(activity, "close_btn"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // After the first removal getParent() returns null, so repeated taps do nothing
                // instead of throwing.
                ViewGroup parent = (ViewGroup) dialog.getParent();
                if (parent != null)
                    parent.removeView(dialog);
            }
        });

        TextView mTvDialogOk = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_ok"));
        mTvDialogOk.setText(sure);
        mTvDialogOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (listener != null)
                    listener.onClick(v);
                ViewGroup parent = (ViewGroup) dialog.getParent();
                if (parent != null)
                    parent.removeView(dialog);
            }
        });

        // The decor view is the window's outermost ViewGroup. Adding the overlay last with
        // MATCH_PARENT places it above all existing content and covers the whole window.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(dialog, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // A background tap calls the same listener as OK, then removes the overlay.
        dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (listener != null)
                    listener.onClick(v);
                ViewGroup parent = (ViewGroup) dialog.getParent();
                if (parent != null)
                    parent.removeView(dialog);
            }
        });
    }

    /**
     * Two-button overlay added to the decor view. OK and cancel call their own listeners and then
     * remove the overlay, close removes it with no callback, and background taps are swallowed.
     */
    public static void showTipWithoutIcon(Activity activity, String title, String msg,
                                          String sure, String cancel,
                                          final View.OnClickListener oklistener,
                                          final View.OnClickListener cancellistener) {
        // A null activity is treated as confirmation, and oklistener runs only if it is non-null.
        if (null == activity) {
            if (oklistener != null)
                oklistener.onClick(null);
            return;
        }
        final View dialog = LayoutInflater.from(activity).inflate(
                ResourceManager.findLayoutByName(activity, "activity_kwai_tip_noicon"), null);
        TextView mTvDialogTitle = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_title"));
        mTvDialogTitle.setText(title);
        TextView mTvDialogMessage = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_message"));
        mTvDialogMessage.setText(msg);

        View close = dialog.findViewById(ResourceManager.findIdByName(activity, "close_btn"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                ViewGroup parent = (ViewGroup) dialog.getParent();
                if (parent != null)
                    parent.removeView(dialog);
            }
        });

        TextView mTvDialogOk = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_ok"));
        mTvDialogOk.setText(sure);
        mTvDialogOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (oklistener != null)
                    oklistener.onClick(v);
                ViewGroup parent = (ViewGroup) dialog.getParent();
                if (parent != null)
                    parent.removeView(dialog);
            }
        });

        // Cancel text is applied without a check, unlike the overload below, which shows the
        // cancel button only when its text is non-empty.
        TextView mTvDialogCancel = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_cancel"));
        mTvDialogCancel.setText(cancel);
        mTvDialogCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (cancellistener != null)
                    cancellistener.onClick(v);
                ViewGroup parent = (ViewGroup) dialog.getParent();
                if (parent != null)
                    parent.removeView(dialog);
            }
        });

        // Attached before the background handler is set; both happen in the same call, so no tap
        // can arrive in between.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(dialog, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // Swallow clicks on the background so they don't reach the page below
        dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Decor-view overlay with a separate close callback. Close removes the overlay first and then
     * calls closestener, while OK and cancel call their listener first and then remove the
     * overlay.
     */
    public static void showTipWithoutIcon(Activity activity, String title, String msg, String sure, String cancel, final View.OnClickListener oklistener, final View.OnClickListener cancellistener, final View.OnClickListener closestener) {
        if (null == activity) {
            if (oklistener != null)
                oklistener.onClick(null);
            return;
        }
        final View dialog = LayoutInflater.from(activity).inflate(
                ResourceManager.findLayoutByName(activity, "kwai_simple_tip_withouticon"), null);
        TextView mTvDialogTitle = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_title"));
        mTvDialogTitle.setText(title);
        TextView mTvDialogMessage = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_message"));
        mTvDialogMessage.setText(msg);

        View close = dialog.findViewById(ResourceManager.findIdByName(activity, "close_btn"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                ViewGroup parent = (ViewGroup) dialog.getParent();
                // Removal comes before closestener, so the listener sees the overlay already
                // detached.
                if (parent != null)
                    parent.removeView(dialog);
                if (closestener != null) {
                    closestener.onClick(v);
                }
            }
        });

        TextView mTvDialogOk = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_ok"));
        mTvDialogOk.setText(sure);
        mTvDialogOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (oklistener != null)
                    oklistener.onClick(v);
                ViewGroup parent = (ViewGroup) dialog.getParent();
                if (parent != null)
                    parent.removeView(dialog);
            }
        });

        TextView mTvDialogCancel = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_cancel"));
        // The cancel button is made visible and given text only when cancel is non-empty. With
        // null or "", it keeps whatever visibility and text the layout gives it.
        if(!TextUtils.isEmpty(cancel)){
            mTvDialogCancel.setVisibility(View.VISIBLE);
            mTvDialogCancel.setText(cancel);
        }
        mTvDialogCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (cancellistener != null)
                    cancellistener.onClick(v);
                ViewGroup parent = (ViewGroup) dialog.getParent();
                if (parent != null)
                    parent.removeView(dialog);
            }
        });

        // Consumes background taps so they neither close the overlay nor reach the views
        // underneath.
        dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Added last, after every handler is in place.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(dialog, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 包含取消、确定、自定义文案，x，左对齐
     */
    public static void showMessageLeftTip(Activity activity, String title, String msg,
                                          String sure, String cancel,
                                          final View.OnClickListener oklistener,
                                          final View.OnClickListener cancellistener) {
        // Same flow as the two-listener showTip, except that the message is left-aligned. A null
        // activity counts as confirmation, and oklistener is called unchecked with a null View.
        if (null == activity) {
            oklistener.onClick(null);
            return;
        }
        Flog.d("tip", String.format("activity %s", activity));
        if (GlobalData.getMainActivity() != null
                && GlobalData.getMainActivity().equals(activity)) {
            activity = ActivityLifeCycleManager.getInstance().getLastActivity();
            if (activity.isFinishing()) {
                activity = GlobalData.getMainActivity();
            } else {
                Flog.d("tip", String.format("activity replace %s", activity));
            }
        }
        // The log tag matches the two-listener showTip, so log lines alone do not tell these two
        // methods apart.
        Flog.d("tip", "showTip two");
        final View dialog = LayoutInflater.from(activity).inflate(
                ResourceManager.findLayoutByName(activity, "activity_kwai_common_tip"), null);

        dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ViewManager.getInstance().attachActivity(activity, dialog);

        TextView mTvDialogTitle = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_title"));
        mTvDialogTitle.setText(title);
        TextView mTvDialogMessage = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_message"));
        // Left gravity is applied before the text is set; the layout is shared with showTip, which
        // keeps its default alignment.
        mTvDialogMessage.setGravity(Gravity.LEFT);
        mTvDialogMessage.setText(msg);

        dialog.findViewById(ResourceManager.findIdByName(activity, "close_btn")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                ViewParent root = dialog.getParent();
                if (root instanceof ViewGroup) {
                    ((ViewGroup) root).removeView(dialog);
                }
                ViewManager.getInstance().detachedActivity(null, dialog);
                Flog.d("tip", "close");
            }
        });

        TextView mTvDialogOk = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_ok"));
        mTvDialogOk.setText(sure);
        mTvDialogOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (oklistener != null)
                    oklistener.onClick(v);
                ViewParent root = dialog.getParent();
                if (root instanceof ViewGroup) {
                    ((ViewGroup) root).removeView(dialog);
                }
                ViewManager.getInstance().detachedActivity(null, dialog);
                Flog.d("tip", "confirm");
            }
        });

        TextView mTvDialogCancel = (TextView) dialog.findViewById(ResourceManager.findIdByName(activity, "tv_dialog_cancel"));
        mTvDialogCancel.setText(cancel);
        mTvDialogCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (cancellistener != null)
                    cancellistener.onClick(v);
                ViewParent root = dialog.getParent();
                if (root instanceof ViewGroup) {
                    ((ViewGroup) root).removeView(dialog);
                }
                ViewManager.getInstance().detachedActivity(null, dialog);
                Flog.d("tip", "cancel");
            }
        });
        // Replaces the placeholder set earlier. A tap on the background is handled as cancel:
        // cancellistener runs, then the overlay is removed and detached.
        dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (cancellistener != null)
                    cancellistener.onClick(v);
                ViewParent root = dialog.getParent();
                if (root instanceof ViewGroup) {
                    ((ViewGroup) root).removeView(dialog);
                }
                ViewManager.getInstance().detachedActivity(null, dialog);
                Flog.d("tip", "cancel");
            }
        });
    }

    /**
     * 确定事件监听对象
     */
    public interface OnConfirmBtnClickListener {
        /**
         * Receives the Dialog that owns the tapped button, so the implementation can dismiss it or
         * read its views.
         */
        void onClick(Dialog dialog);
    }
}
