/*
 * Builds and shows a modal tip dialog from resources looked up by name through ResourceManager.
 * The style kwai_ad_tips_dialog and the layout ad_kwai_simple_tip must contain the views
 * tv_dialog_title, tv_dialog_message, tv_dialog_ok and close_btn. The confirm button dismisses the
 * dialog and then calls the caller's listener. The close icon only dismisses it.
 */
package com.kwai.allin.ad.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.common.internal.manager.ResourceManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class TipDialog {


    public static void showSimpleTip(Activity context, String title, String message, String confirmBtnText, final View.OnClickListener okClickListener) {
        final Dialog dialog = new Dialog(context, ResourceManager.findStyleId(context, "kwai_ad_tips_dialog"));
        // Only the two buttons can close the dialog, since outside taps are ignored.
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(ResourceManager.findLayoutByName(context, "ad_kwai_simple_tip"));
        TextView titleView = dialog.findViewById(ResourceManager.findIdByName(context, "tv_dialog_title"));
        titleView.setText(title);
        TextView contentView = dialog.findViewById(ResourceManager.findIdByName(context, "tv_dialog_message"));
        contentView.setText(message);
        TextView okBtn = dialog.findViewById(ResourceManager.findIdByName(context, "tv_dialog_ok"));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                // The dialog is dismissed before the callback runs, so the listener sees it
                // already closing. okClickListener must be non-null, because it is called without
                // a check.
                dialog.dismiss();
                okClickListener.onClick(view);
            }
        });
        okBtn.setText(confirmBtnText);
        ImageView closeBtn = dialog.findViewById(ResourceManager.findIdByName(context, "close_btn"));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
