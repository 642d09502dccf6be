/*
 * Shows a prompt after an update APK has finished downloading, asking the user to install it. The
 * caller constructs it with an Activity, passes the version data and listener through
 * setVersionInfo, then calls show. show builds the dialog, reports a show event and wires the
 * install button to the listener's gotoInstallApk. Whether the user can close it depends on
 * versionInfo.isForce(). dismiss() marks a close as programmatic, so only closes the user makes
 * reach cancelInstallApk through the dismiss listener.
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

import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.upgrade.DefaultApkUpgradeListener;
import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.common.utils.ResUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;

public class DownloadCompleteInstallTipDialog{
    private Activity activity;
    private Dialog alertDialog;
    private TextView gotoInstallTv;
    private TextView tipTv;
    private ImageView closeIv;
    private VersionInfo versionInfo;
    private DefaultApkUpgradeListener listener;
    /**
     * Set only by dismiss() and never cleared in this class; the dismiss listener reads it to tell
     * a programmatic close from a user close.
     */
    private boolean dimissBySystem;
    public DownloadCompleteInstallTipDialog(Activity activity){
        this.activity = activity;
    }
    /**
     * The flag must be set before Dialog.dismiss because that call fires the OnDismissListener.
     * Nulling alertDialog turns repeated calls into no-ops.
     */
    public void dismiss(){
        dimissBySystem = true;
        if (alertDialog != null){
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Call this before show(). With a null versionInfo, show() skips the tip text, the report
     * events and the cancel settings, and the dialog keeps the Dialog defaults. Returns this for
     * chaining.
     */
    public DownloadCompleteInstallTipDialog setVersionInfo(VersionInfo versionInfo, DefaultApkUpgradeListener listener){
        this.versionInfo = versionInfo;
        this.listener = listener;
        return this;
    }
    /**
     * Builds a new Dialog on every call. The click and dismiss listeners are attached after the
     * dialog is shown, which is enough because they only act on later user input.
     */
    public DownloadCompleteInstallTipDialog show(){
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(ResUtil.getLayout(activity,"allin_update_tip_alert_dialog"), null);
        gotoInstallTv = view.findViewWithTag("bottom_tv");
        tipTv = view.findViewWithTag("tip_tv");
        closeIv = view.findViewWithTag("close_btn");
        closeIv.setImageResource(ResUtil.getDrawable(activity,"allin_global_pop_close"));
        gotoInstallTv.setText(ResUtil.getString(activity,"allin_goto_install"));
        // The transparent window background lets the inflated layout's own shape show instead of
        // the theme's dialog frame.
        alertDialog = new Dialog(activity,android.R.style.Theme_DeviceDefault_Light_Dialog);
        alertDialog.setContentView(view);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        alertDialog.show();
        // Report values are strings, so numbers and booleans are concatenated with an empty
        // string: a size of 1048576 becomes "1048576" and force true becomes "true".
        if (versionInfo != null){
            HashMap<String,String> map = new HashMap<String,String>();
            map.put("url",versionInfo.getUrl());
            map.put("size",versionInfo.getSize()+"");
            map.put("force",versionInfo.isForce()+"");
            SDKReport.report("kwai_update_complete_dialog_show",map);
        }
        gotoInstallTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (versionInfo != null){
                    HashMap<String,String> map = new HashMap<String,String>();
                    map.put("url",versionInfo.getUrl());
                    map.put("size",versionInfo.getSize()+"");
                    map.put("force",versionInfo.isForce()+"");
                    SDKReport.report("kwai_update_complete_dialog_install_click",map);
                }
                // The install click does not close the dialog; closing is left to the listener or
                // the caller through dismiss().
                if (listener != null){
                    listener.gotoInstallApk(versionInfo);
                }
            }
        });
        if (versionInfo != null){
            tipTv.setText(ResUtil.getString(activity,"allin_install_tip_message"));
            // For a forced update, the back key and outside touches cannot cancel, the close icon
            // is hidden and root taps do nothing, so the install button is the only action left.
            if (versionInfo.isForce()){
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                closeIv.setVisibility(View.GONE);
                view.setOnClickListener(null);
            }else{
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(true);
                closeIv.setVisibility(View.VISIBLE);
                // For an optional update, a tap on the root view (one no child consumes) reports a
                // cancel event and dismisses. Because dimissBySystem is still false, that close
                // also triggers cancelInstallApk.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        if (versionInfo != null){
                            HashMap<String,String> map = new HashMap<String,String>();
                            map.put("url",versionInfo.getUrl());
                            map.put("size",versionInfo.getSize()+"");
                            map.put("force",versionInfo.isForce()+"");
                            SDKReport.report("kwai_update_complete_dialog_cancel_click",map);
                        }
                        alertDialog.dismiss();
                    }
                });
            }
        }
        // Every close passes through here, including back key and outside touch; only closes not
        // started by dismiss() notify the listener.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!dimissBySystem && listener != null){
                    listener.cancelInstallApk();
                }
            }
        });
        return this;
    }
}
