/*
 * Tells the user that write access to external storage is needed for the update, and reacts to the
 * permission result. The constructor registers the instance through KwaiGameSDK as a lifecycle
 * listener so onRequestPermissionsResult reaches it. A grant of WRITE_EXTERNAL_STORAGE unregisters
 * the instance, runs the task given to setDelayTask and dismisses the dialog; a denial shows the
 * dialog again. setVersionInfo must come before show, which wires the bottom button: for a forced
 * update it opens this app's system settings page, otherwise it calls cancelDownloadApk. Every
 * close of the dialog unregisters the listener and drops the task.
 */
package com.kwai.common.internal.upgrade.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.upgrade.DefaultApkUpgradeListener;
import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ResUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class PermissionWaringTipDialog extends ActivityLifeCycleListenerImpl {
    private Activity activity;
    private Dialog alertDialog;
    private TextView bottomTv;
    private TextView tipTv;
    private ImageView closeIv;
    private VersionInfo versionInfo;
    private DefaultApkUpgradeListener listener;
    private boolean dimissBySystem;
    /**
     * Work to run once the permission is granted. It is cleared after every permission result and
     * on every close, so each setDelayTask call yields at most one run.
     */
    private Runnable mDelayTask;
    public PermissionWaringTipDialog(Activity activity){
        // Registration happens at construction, before show, so a result that arrives before the
        // dialog appears is still handled.
        KwaiGameSDK.addActivityLifeCycleListener(this);
        this.activity = activity;
    }
    public void dismiss(){
        dimissBySystem = true;
        if (alertDialog != null){
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Only the WRITE_EXTERNAL_STORAGE entry is acted on, and grantResults is read at the same
     * index as permissions. A null or empty array only clears the task.
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (permissions != null && permissions.length > 0){
            for (int i = 0; i < permissions.length; i ++){
                String permission = permissions[i];
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)){
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED){
                        // Unregistering first stops later results from reaching this instance. The
                        // following dismiss() also fires the dismiss listener, which unregisters
                        // again and clears the task that has just run.
                        KwaiGameSDK.removeActivityLifeCycleListener(this);
                        if (mDelayTask != null){
                            mDelayTask.run();
                        }
                        dismiss();
                    }else{
                        // A denial builds and shows a new Dialog with the same version info and
                        // listener.
                        PermissionWaringTipDialog.this.show();
                    }

                }
            }
        }
        // Cleared even when the result held no storage entry, so setDelayTask must be called again
        // before the next request.
        mDelayTask = null;
    }

    public void setDelayTask(Runnable delayTask){
        this.mDelayTask = delayTask;
    }

    public PermissionWaringTipDialog setVersionInfo(VersionInfo versionInfo, DefaultApkUpgradeListener listener){
        this.versionInfo = versionInfo;
        this.listener = listener;
        return this;
    }
    public PermissionWaringTipDialog show(){
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(ResUtil.getLayout(activity,"allin_update_tip_alert_dialog"), null);
        bottomTv = view.findViewWithTag("bottom_tv");
        tipTv = view.findViewWithTag("tip_tv");
        closeIv = view.findViewWithTag("close_btn");
        closeIv.setImageResource(ResUtil.getDrawable(activity,"allin_icon_close"));
        bottomTv.setText(ResUtil.getString(activity,"allin_update_permission_i_set"));
        alertDialog = new Dialog(activity,android.R.style.Theme_DeviceDefault_Light_Dialog);
        alertDialog.setContentView(view);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        alertDialog.show();
        // The click closes the dialog first, which unregisters the listener and clears the task,
        // and then acts on the listener.
        bottomTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                alertDialog.dismiss();
                if (listener != null){
                    // This reads versionInfo without a null check, so whenever a listener is set,
                    // versionInfo must be non-null.
                    if (versionInfo.isForce()){
                        Intent intent = new Intent();
                        // FLAG_ACTIVITY_NEW_TASK is needed because the settings screen is started
                        // from the application context, not from an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", GlobalData.getContext().getPackageName(), null);
                        intent.setData(uri);
                        GlobalData.getContext().startActivity(intent);
                    }else{
                        listener.cancelDownloadApk();
                    }
                }
            }
        });
        if (versionInfo != null){
            // The tip is formatted with the update size as rendered by DataUtil.getFileSizeStr.
            String tip = activity.getResources().getString(ResUtil.getString(activity,"allin_update_permission_need"), DataUtil.getFileSizeStr(versionInfo.getSize()));
            tipTv.setText(tip);
            // For a forced update, the back key, outside touches, the close icon and root taps are
            // all disabled, leaving only the settings button.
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
        // Runs on every close, including ones started by dismiss(). Unlike the other dialogs, it
        // sends no cancel callback to the listener.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                KwaiGameSDK.removeActivityLifeCycleListener(PermissionWaringTipDialog.this);
                mDelayTask = null;
            }
        });
        return this;
    }
}
