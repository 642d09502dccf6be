/*
 * Warns that there is not enough storage for the update download and shows the size it needs. The
 * caller constructs it with an Activity, configures it with setVersionInfo, then calls show. The
 * bottom button's label and action depend on versionInfo.isForce(): for a forced update it ends
 * the app's own process, otherwise it calls cancelDownloadApk. Closes the user makes also call
 * cancelDownloadApk unless dismiss() set dimissBySystem first.
 */
package com.kwai.common.internal.upgrade.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.common.internal.upgrade.DefaultApkUpgradeListener;
import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ResUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class SdcardSpeaceWaringTipDialog {
    private Activity activity;
    private Dialog alertDialog;
    private TextView bottomTv;
    private TextView tipTv;
    private ImageView closeIv;
    private VersionInfo versionInfo;
    private DefaultApkUpgradeListener listener;
    /**
     * Set only by dismiss() and never cleared; it stops the dismiss listener from reporting a
     * cancel for programmatic closes.
     */
    private boolean dimissBySystem;
    public SdcardSpeaceWaringTipDialog(Activity activity){
        this.activity = activity;
    }
    /**
     * The flag is set before Dialog.dismiss because that call fires the dismiss listener. Nulling
     * alertDialog makes repeat calls no-ops.
     */
    public void dismiss(){
        dimissBySystem = true;
        if (alertDialog != null){
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Call this before show(); a null versionInfo leaves the message empty and the dialog at the
     * Dialog defaults. Returns this for chaining.
     */
    public SdcardSpeaceWaringTipDialog setVersionInfo(VersionInfo versionInfo, DefaultApkUpgradeListener listener){
        this.versionInfo = versionInfo;
        this.listener = listener;
        return this;
    }
    public SdcardSpeaceWaringTipDialog show(){
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(ResUtil.getLayout(activity,"allin_update_tip_alert_dialog"), null);
        bottomTv = view.findViewWithTag("bottom_tv");
        tipTv = view.findViewWithTag("tip_tv");
        closeIv = view.findViewWithTag("close_btn");
        closeIv.setImageResource(ResUtil.getDrawable(activity,"allin_global_pop_close"));
        // A null versionInfo counts as optional and gets the plain acknowledge label.
        if (versionInfo != null && versionInfo.isForce()){
            bottomTv.setText(ResUtil.getString(activity,"allin_sdcard_space_i_know_quit"));
        }else{
            bottomTv.setText(ResUtil.getString(activity,"allin_sdcard_space_i_know"));
        }
        alertDialog = new Dialog(activity,android.R.style.Theme_DeviceDefault_Light_Dialog);
        alertDialog.setContentView(view);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        alertDialog.show();
        bottomTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The dialog is closed before the listener is consulted; the branch below reads
                // versionInfo, so it must be non-null whenever a listener is set.
                alertDialog.dismiss();
                if (listener != null){
                    if (versionInfo.isForce()){
                        // For a forced update, acknowledging ends the app's own process at once,
                        // which matches the quit label chosen above.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }else{
                        listener.cancelDownloadApk();
                    }
                }
            }
        });
        if (versionInfo != null){
            // The message is formatted with the needed size as rendered by
            // DataUtil.getFileSizeStr.
            String message = activity.getResources().getString(ResUtil.getString(activity,"allin_sdcard_space_notenough"), DataUtil.getFileSizeStr(versionInfo.getSize()));
            tipTv.setText(message);
            // For a forced update, the back key, outside touches, the close icon and root taps are
            // disabled, so the bottom button is the only way out.
            if (versionInfo.isForce()){
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                closeIv.setVisibility(View.GONE);
                view.setOnClickListener(null);
            }else{
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(true);
                closeIv.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        alertDialog.dismiss();
                    }
                });
            }
        }
        // Back key, outside touch, root taps and the bottom button all pass through here; only
        // dismiss() suppresses the cancel callback.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!dimissBySystem && listener != null){
                    listener.cancelDownloadApk();
                }
            }
        });
        return this;
    }
}
