/*
 * Shows a permission explanation dialog built in code, then hands control back through a single
 * callback. showPermissionTipDialog joins one description per requested permission and places the
 * text above a single confirm button. For each permission it prefers the built-in text from
 * getPermissionTip and otherwise uses the caller's matching descs entry. The callback runs either
 * immediately with a null view when there is no usable activity, or from the confirm button after
 * the dialog is dismissed.
 */
package com.kwai.common.mock.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.GlobalData;
import com.kwai.common.permission.PermissionTipDialog;
import com.kwai.common.utils.KwaiUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class MockPermissionTipDialog extends PermissionTipDialog {

    /**
     * Returns app-named storage text only for WRITE_EXTERNAL_STORAGE; a null, empty or any other
     * permission gives an empty string, which the caller treats as having no built-in text.
     */
    private static String getPermissionTip(Context context, String permission) {
        //通用权限描述语信息
        if (TextUtils.isEmpty(permission)) {
            return "";
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return String.format("%s需要储存权限来保存账号信息截图。",
                    GlobalData.getAppName());
        } else {
            return "";
        }
    }

    public static void showPermissionTipDialog(Activity activity, String[] permissions, String[] descs, View.OnClickListener positiveBtnOnClickListener) {

        // Without a live activity no dialog can be shown, so the callback is invoked at once with
        // a null view, and callbacks must accept a null argument.
        if (activity == null || activity.isFinishing()) {
            if (positiveBtnOnClickListener != null) {
                positiveBtnOnClickListener.onClick(null);
            }
            return;
        }

        StringBuilder permissionDescBuilder = new StringBuilder();

        // permissions must be non-null, and a non-null descs must be at least as long; e.g.
        // {WRITE_EXTERNAL_STORAGE, CAMERA} with descs {null, "x"} gives the storage text, a
        // newline, then x. An entry with neither text still adds its separator, leaving a blank
        // line.
        for (int i = 0; i < permissions.length; i++) {
            String tmpDesc = getPermissionTip(activity, permissions[i]);

            if (!TextUtils.isEmpty(tmpDesc)) {
                permissionDescBuilder.append(tmpDesc);
            } else if (descs != null && !TextUtils.isEmpty(descs[i])) {
                permissionDescBuilder.append(descs[i]);
            }

            if (i < permissions.length - 1) {
                permissionDescBuilder.append("\n");
            }
        }

        Dialog dialog = new Dialog(activity);

        dialog.setCanceledOnTouchOutside(false);
        // With back and outside taps disabled, the confirm button is the only way out, and the
        // callback is reached through it.
        dialog.setCancelable(false);

        dialog.setTitle("权限申请:");

        LinearLayout linearLayout = new LinearLayout((activity));

        int padding = KwaiUtil.dp2px(16);
        linearLayout.setPadding(padding, 0, padding, padding);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setHorizontalGravity(Gravity.CENTER);

        dialog.setContentView(linearLayout,
                new LinearLayout.LayoutParams(KwaiUtil.dp2px(327), ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView descTV = new TextView(activity);
        descTV.setText(permissionDescBuilder.toString());

        linearLayout.addView(descTV);

        Button positiveBtn = new Button(activity);

        positiveBtn.setText("确认");
        positiveBtn.setPadding(KwaiUtil.dp2px(16), 0, KwaiUtil.dp2px(16), 0);

        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        btnLayoutParams.setMargins(0, KwaiUtil.dp2px(16), 0, 0);

        linearLayout.addView(positiveBtn, btnLayoutParams);

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Dismissal comes first, so the dialog is already closing when the callback runs.
                dialog.dismiss();
                if (positiveBtnOnClickListener != null) {
                    positiveBtnOnClickListener.onClick(v);
                }
            }
        });

        dialog.show();
    }
}
