/*
 * Builds a small confirmation popup in code: a white vertical panel with one prompt text and one
 * confirm button, shown in a borderless window with a transparent background. The caller attaches
 * the confirm action through setPositiveListener, usually chained straight into show(). The button
 * reports each click to the analytics click tracker and then forwards it to that listener. When
 * the dialog starts, the window is sized to wrap the 327dp-wide content.
 */
package com.kwai.allin.testsuite.dynamiccheck;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.allin.testsuite.TestSuiteConstant;
import com.kwai.common.utils.KwaiUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class CheckConfirmDialog extends Dialog {
    private View.OnClickListener positiveListener;

    public CheckConfirmDialog(Context context) {
        super(context);
        Window window = getWindow();
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true); // 外部点击取消
        setCancelable(true);
        // A fully transparent background removes the default dialog frame, so only the white panel
        // below is visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        // The panel width is fixed at 327dp, and the height follows the text and the button.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(KwaiUtil.dp2px(327f), WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(generateView(context), layoutParams);
    }

    private View generateView(Context context) {
        LinearLayout container = new LinearLayout(context);
        int padding = KwaiUtil.dp2px(20f);
        container.setPadding(0, padding, 0, padding);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);

        TextView textVIew = new TextView(context);
        textVIew.setText("点击确定按钮开始动态检测");
        textVIew.setTextColor(Color.BLACK);
        textVIew.setGravity(Gravity.CENTER_HORIZONTAL);
        textVIew.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        container.addView(textVIew);
        Button submitButton = new Button(context);
        submitButton.setText("确定");
        submitButton.setBackgroundColor(TestSuiteConstant.COLOR_BUTTON_BG);
        final int togglePadding = KwaiUtil.dp2px(20f);
        final int padding2 = KwaiUtil.dp2px(5f);
        submitButton.setTextColor(Color.WHITE);
        submitButton.setPadding(togglePadding, padding2, togglePadding, padding2);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(0, KwaiUtil.dp2px(20f), 0, 0);
        container.addView(submitButton, layoutParams);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // With no listener set, a click is only tracked, and the dialog is not dismissed
                // by this button; the listener decides what follows.
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
            }
        });
        return container;
    }

    /**
     * Returns the dialog so the call can be chained into show(). A later call replaces the earlier
     * listener.
     */
    public Dialog setPositiveListener(View.OnClickListener listener) {
        positiveListener = listener;
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Wrapping both dimensions lets the window shrink to the 327dp content instead of keeping
        // the platform's default dialog width.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);
    }
}
