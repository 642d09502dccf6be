/*
 * Shows the download progress of an update APK and, on failure, switches to a state that offers to
 * continue the download. show stores the activity, listener and versionInfo and builds the views.
 * updateProgress, downloadPending and downloadFailed post runnables to a main-looper Handler, so
 * callers on other threads still update the views on the main thread. The shared progress field
 * carries the latest percent from updateProgress to both progress runnables. A close the user
 * makes calls cancelDownloadApk unless dismiss() set dismissBySystem. Every close nulls activity,
 * and the posted runnables check that to stop updating text.
 */
package com.kwai.common.internal.upgrade.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kwai.common.internal.upgrade.DefaultApkUpgradeListener;
import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.common.utils.ResUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class DownloadProgressDialog{
    Dialog alertDialog;
    TextView progressTv;
    TextView continueDownloadTv;
    View splitLine;
    ProgressBar progressBar;
    Activity activity;
    /**
     * Holds the last value given to updateProgress. It is read when a runnable runs, not when it
     * is posted, so a burst of updates shows the newest value.
     */
    int progress;
    View placeHolderView;
    ImageView closeIv;
    boolean dismissBySystem;
    VersionInfo versionInfo;
    /**
     * Bound to the main looper so the view changes below run on the UI thread whatever thread
     * reports progress.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    DefaultApkUpgradeListener listener;
    View view;
    /**
     * Restores the downloading layout (continue button, split line and close icon hidden,
     * placeholder shown), so a progress update after a failure returns the dialog to its normal
     * state. These view changes happen before the activity check, so show() must have run first.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            continueDownloadTv.setVisibility(View.GONE);
            splitLine.setVisibility(View.GONE);
            placeHolderView.setVisibility(View.VISIBLE);
            closeIv.setVisibility(View.GONE);
            if (activity == null){
                return;
            }
            // Clearing the root click listener removes the tap-to-close that downloadFailed may
            // have installed for optional updates.
            view.setOnClickListener(null);
            progressBar.setProgress(progress);
            // The percent is passed as a format argument; for example, progress 42 fills the
            // resource string with "42%".
            String text = activity.getResources().getString(ResUtil.getString(activity,"allin_downloading_process"),progress+"%");
            progressTv.setText(text);
        }
    };
    /**
     * Refreshes only the text with the last progress and leaves the layout untouched, so a failed
     * state stays visible.
     */
    private Runnable penddingRunnable = new Runnable() {
        @Override
        public void run() {
            if (activity == null){
                return;
            }
            String text = activity.getResources().getString(ResUtil.getString(activity,"allin_downloading_process"),progress+"%");
            progressTv.setText(text);
        }
    };
    /**
     * Sets the flag first because Dialog.dismiss fires the dismiss listener, which would otherwise
     * report a cancel. Nulling alertDialog makes a queued downloadFailed runnable return early.
     */
    public void dismiss(){
        dismissBySystem = true;
        if (alertDialog != null){
            alertDialog.dismiss();
            alertDialog = null;
        }
    }
    /**
     * Returns early if the dialog was already closed, either because the dismiss listener nulled
     * activity or because dismiss() nulled alertDialog.
     */
    public void downloadFailed(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || alertDialog == null){
                    return;
                }
                // A forced update stays non-cancelable. Otherwise the dialog becomes cancelable
                // and a root tap closes it, which calls cancelDownloadApk because dismissBySystem
                // is still false.
                if (versionInfo != null && versionInfo.isForce()){
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    view.setOnClickListener(null);
                }else{
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.setCancelable(true);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            alertDialog.dismiss();
                        }
                    });
                }
                // The close icon is shown only for a known optional update; with a null
                // versionInfo it keeps its current visibility.
                if (versionInfo != null && !versionInfo.isForce()){
                    closeIv.setVisibility(View.VISIBLE);
                }
                // Shows the continue button, whose click calls gotoDownloadApk to retry, and
                // replaces the progress text with the failure message.
                continueDownloadTv.setVisibility(View.VISIBLE);
                splitLine.setVisibility(View.VISIBLE);
                placeHolderView.setVisibility(View.GONE);
                progressTv.setText(ResUtil.getString(activity,"allin_download_fail"));
            }
        });
    }
    public void downloadPending(){
        handler.post(penddingRunnable);
    }
    /**
     * Must run before the other public methods, because the posted runnables use the views and
     * fields assigned here.
     */
    public void show(final VersionInfo versionInfo, final Activity activity, final DefaultApkUpgradeListener listener){
        this.activity = activity;
        this.listener = listener;
        this.versionInfo = versionInfo;
        final LayoutInflater inflater = activity.getLayoutInflater();
        view = inflater.inflate(ResUtil.getLayout(activity,"allin_downloading_dialog"), null);
        alertDialog = new Dialog(activity,android.R.style.Theme_DeviceDefault_Light_Dialog);
        alertDialog.setContentView(view);
        progressTv = view.findViewWithTag("progress_tv");
        progressBar = view.findViewWithTag("progress_bar");
        progressBar.setProgressDrawable(activity.getResources().getDrawable(ResUtil.getDrawable(activity,"allin_progressbar")));
        continueDownloadTv = view.findViewWithTag("bottom_tv");
        continueDownloadTv.setText(ResUtil.getString(activity,"allin_continue_download"));
        placeHolderView = view.findViewWithTag("place_holder_view");
        splitLine = view.findViewWithTag("split_line");
        closeIv = view.findViewWithTag("close_btn");
        closeIv.setImageResource(ResUtil.getDrawable(activity,"allin_global_pop_close"));
        String text = activity.getResources().getString(ResUtil.getString(activity,"allin_downloading_process"),"0%");
        progressTv.setText(text);
        // Outside touches cannot cancel at first; the back key still can unless versionInfo is
        // non-null, as set further down.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        alertDialog.show();
        // Clicking continue does not close the dialog; the listener restarts the download and
        // later progress calls restore the downloading layout.
        continueDownloadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (listener != null){
                    listener.gotoDownloadApk(versionInfo);
                }
            }

        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!dismissBySystem && listener != null){
                    listener.cancelDownloadApk();
                }
                // Nulling activity makes the progress, pending and failure runnables stop before
                // updating text once the dialog is gone.
                DownloadProgressDialog.this.activity = null;
            }
        });
        // With any version info, forced or not, the dialog cannot be cancelled while downloading;
        // only downloadFailed loosens this for optional updates.
        if (this.versionInfo != null){
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
        }

    }
    /**
     * Drops any queued pending refresh, since progressRunnable sets the same text and also fixes
     * the layout. Each call posts another run, and every run reads the newest progress.
     */
    public void updateProgress(int progress){
        this.progress = progress;
        handler.removeCallbacks(penddingRunnable);
        handler.post(progressRunnable);
    }
}
