/*
 * Builds a privacy consent dialog in code that cannot be dismissed by back or outside taps,
 * replacing the base dialog's views with a vertical layout of a notice text above a row of two
 * buttons. Each button forwards its click to the listener inherited from PrivacyDialog, if one is
 * set: the exit button to onCancel and the agree button to onPositiveClick.
 */
package com.kwai.common.mock.permission;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.utils.KwaiUtil;
import com.kwai.common.view.PrivacyDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class MockOverseaPrivacyDialog extends PrivacyDialog {
    public MockOverseaPrivacyDialog(Context context) {
        super(context);
        // With back and outside taps disabled, the two buttons are the only controls the user is
        // given.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void initViews(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        setContentView(linearLayout);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        setTitle("海外隐私");

        TextView tipTV = new TextView(context);
        tipTV.setText("亲爱的用户，感谢您一直以来的支持！为了更好地保护您的权益，同时遵守相关监管要求，请您充分阅读并理解隐私权保护政策");

        LinearLayout btnLayout = new LinearLayout(context);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        btnLayout.setGravity(Gravity.CLIP_VERTICAL);

        Button exitBtn = new Button(context);
        exitBtn.setText("退出");
        exitBtn.setWidth(KwaiUtil.dp2px(150));

        Button agreeBtn = new Button(context);
        agreeBtn.setText("同意");
        agreeBtn.setWidth(KwaiUtil.dp2px(150));

        btnLayout.addView(exitBtn);
        btnLayout.addView(agreeBtn);

        linearLayout.addView(tipTV);

        int dp5 = KwaiUtil.dp2px(5);
        btnLayout.setPadding(0, dp5, 0, dp5);
        // The two 150dp buttons fill this fixed 300dp-wide, 80dp-high row, and the 5dp top and
        // bottom padding falls inside that height.
        linearLayout.addView(btnLayout, new LinearLayout.LayoutParams(KwaiUtil.dp2px(300), KwaiUtil.dp2px(80)));
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click goes to the analytics helper before the listener; with a null listener
                // the button does nothing beyond that.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });

        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (mListener != null) {
                    mListener.onPositiveClick();
                }
            }
        });
    }
}
