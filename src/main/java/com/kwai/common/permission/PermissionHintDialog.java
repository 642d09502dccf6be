/*
 * Builds a title-less dialog pinned to the top of the screen and filled with one text view.
 * setDescText sets the text and returns the dialog, so a call can be chained before show().
 */
package com.kwai.common.permission;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.kwai.common.utils.KwaiUtil;

/**
 * Tells the user, at the top of the screen, why the permissions being asked for are needed.
 */
public class PermissionHintDialog extends Dialog {
    private final TextView mDescTV;

    public PermissionHintDialog(Activity activity) {
        super(activity);
        // The window feature must be requested before setContentView. Android does not accept it
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDescTV = new TextView(activity);
        // 12 dp is converted to pixels so the padding looks the same on every screen density.
        int padding = KwaiUtil.dp2px(12);
        mDescTV.setPadding(padding, padding, padding, padding);
        mDescTV.setTextColor(Color.DKGRAY);
        setContentView(mDescTV);
        Window window = getWindow();
        if (window != null) {
            // Moves the dialog to the top and stretches it across the screen, leaving the centre
            // free for the system's permission prompt.
            window.setGravity(Gravity.TOP);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public PermissionHintDialog setDescText(String desc) {
        mDescTV.setText(desc);
        return this;
    }
}
