/*
 * Builds and shows a dialog that cannot be cancelled and explains why the requested permissions
 * are needed, then hands control to the caller's click listener. showPermissionTipDialog works out
 * one tip per permission and passes it to showPermissionTipDialogWithInfo. That method joins the
 * tips with newlines and sends them to the mock dialog when the client's mock flag is set, or to
 * showDialog otherwise. getPermissionTip picks the text for a single permission: a formatted
 * resource string for write-storage, or the app name put in front of the info the caller gives.
 * The listener runs after the dialog is dismissed, or at once with a null view when the activity
 * is gone.
 */
package com.kwai.common.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.mock.permission.MockPermissionTipDialog;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class PermissionTipDialog {


    /**
     * Returns empty for an empty permission or when no tip applies. Write-storage takes priority
     * even when info is given, so info is ignored for WRITE_EXTERNAL_STORAGE. For any other
     * permission, info "needs camera" gives the app name followed directly by "needs camera", with
     * no separator between them.
     */
    private static String getPermissionTip(Context context, String permission, String info) {
        if (TextUtils.isEmpty(permission)) {
            return "";
        }
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // 需要将App名称替换进去
            return String.format(ResourceManager.getString(context, "allin_login_write_permission_tip"), GlobalData.getAppName());
        } else if (!TextUtils.isEmpty(info)) {
            // 需要将App名称替换进去
            return GlobalData.getAppName() + info;
        }
        return "";
    }


    /**
     * The window and the root view are both made transparent so that only the layout's own drawn
     * background shows. The style, layout and view ids are looked up by name at runtime through
     * ResourceManager, so renaming any of those resources affects this lookup.
     */
    private static void showDialog(final Activity context, String message, final View.OnClickListener onClickListener) {

        final Dialog dialog = new Dialog(context, ResourceManager.findStyleId(context, "kwai_dialog"));
        // Neither an outside touch nor the back key closes the dialog, so the OK button is the
        // only way out and the listener's one continuation point.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        //设置对话框布局
        View rootView = LayoutInflater.from(context).inflate(ResourceManager.findLayoutByName(context, "kwai_dialog_permission_tip"), null);
        rootView.setBackgroundColor(Color.TRANSPARENT);

        dialog.setContentView(rootView);


        TextView tv_dialog_message = rootView.findViewById(ResourceManager.findIdByName(context, "tv_dialog_message"));
        TextView tv_dialog_ok = rootView.findViewById(ResourceManager.findIdByName(context, "tv_dialog_ok"));

        tv_dialog_message.setText(message);

        tv_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click to the auto-track helper before the dialog closes.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Dismissing first means the callback runs with the dialog already closed, for
                // example when the callback goes on to start the system permission request.
                dialog.dismiss();

                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });


        dialog.show();

    }


    /**
     * permissions must be non-null, and contentInfo ends up with exactly permissions.length
     * entries. Downstream, getPermissionTip is called again with each computed tip as its info. An
     * empty tip stays empty, and write-storage again takes its text from the resource string
     * rather than from the info.
     */
    public static void showPermissionTipDialog(Activity activity, final String[] permissions, final View.OnClickListener onClickListener) {
        List<String> infoList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            // Info is empty here, so only write-storage yields a tip; the list holds one entry per
            // permission (empty when there is no tip) and is later read by position.
            String permissionTip = getPermissionTip(activity, permission, "");
            infoList.add(permissionTip);
        }

        String[] contentInfo = infoList.toArray(new String[0]);

        showPermissionTipDialogWithInfo(activity, permissions, contentInfo, onClickListener);
    }

    /**
     * When the activity is null or finishing, no dialog is shown and the listener is called
     * directly with a null view. Here the listener must be non-null and must accept a null View.
     * permissionInfo may be null or shorter than permissions; any missing entry counts as empty
     * info.
     */
    public static void showPermissionTipDialogWithInfo(Activity activity, final String[] permissions, String[] permissionInfo, final View.OnClickListener onClickListener) {
        if (activity == null || activity.isFinishing()) {
            onClickListener.onClick(null);
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < permissions.length; i++) {
            String info = "";
            String permission = permissions[i];
            if (permissionInfo != null && permissionInfo.length > i) {
                info = permissionInfo[i];
            }
            String permissionTip = getPermissionTip(activity, permission, info);
            if (!TextUtils.isEmpty(permissionTip)) {
                stringBuilder.append(permissionTip);
            }

            // The separator goes between every pair of positions even when a tip is empty. For
            // example, [write-storage, camera] with no camera info gives "storageTip\n", so blank
            // lines can appear.
            if (i < permissions.length - 1) {
                stringBuilder.append("\n");
            }
        }

        // In mock mode the message built above is not used; the mock dialog receives the raw
        // permissions and info instead.
        if (AllInSDKClient.isMock) {
            Flog.d("showPermissionTipDialog", "mock dialog");
            // 使用mock dialog
            MockPermissionTipDialog.showPermissionTipDialog(activity, permissions, permissionInfo, onClickListener);
        } else {
            showDialog(activity, stringBuilder.toString(), onClickListener);
        }

    }

}
