/*
 * Replaces the base reminder dialog's layout with one built in code that cannot be cancelled. It
 * assigns the inherited view fields mTitleTV, mScrollView, mDescTV, mNegativeTV and mPositiveTV.
 * No text is set on them here, only size, colour and placement.
 */
package com.kwai.common.mock.permission;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kwai.common.dialog.RemindDialog;
import com.kwai.common.utils.KwaiUtil;

public class MockRemindDialog extends RemindDialog {
    /**
     * Sample privacy text kept as a public constant; initView does not set it on any view.
     */
    public static final String DESC_TIP = "mock 亲爱的用户，感谢您一直以来的支持！" +
            "为了更好地保护您的权益，同时遵守相关监管要求，" +
            "请您充分阅读并理解隐私权保护政策，具体隐私详情请分包后进行验证查看";

    public MockRemindDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }


    @Override
    protected void initView(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        // This padding and the two buttons' paddings are raw pixel values, unlike the widths and
        // heights converted with dp2px.
        linearLayout.setPadding(20, 20, 20, 20);
        setContentView(linearLayout);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        setTitle("隐私");

        mTitleTV = new TextView(context);

        // The description sits inside a ScrollView, so text longer than the dialog can scroll
        // instead of pushing the button row off screen.
        mScrollView = new ScrollView(context);
        mDescTV = new TextView(context);
        mScrollView.addView(mDescTV);

        LinearLayout btnLayout = new LinearLayout(context);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        btnLayout.setGravity(Gravity.CLIP_VERTICAL);

        mNegativeTV = new TextView(context);
        mNegativeTV.setWidth(KwaiUtil.dp2px(150));
        mNegativeTV.setTextSize(18);
        mNegativeTV.setGravity(Gravity.CENTER);
        mNegativeTV.setBackgroundColor(Color.BLACK);
        mNegativeTV.setTextColor(Color.WHITE);

        mNegativeTV.setPadding(20, 8, 8, 20);

        mPositiveTV = new TextView(context);
        mPositiveTV.setTextSize(18);
        mPositiveTV.setWidth(KwaiUtil.dp2px(150));
        mPositiveTV.setGravity(Gravity.CENTER);
        mPositiveTV.setBackgroundColor(Color.BLACK);
        mPositiveTV.setTextColor(Color.WHITE);

        mPositiveTV.setPadding(20, 8, 8, 20);


        btnLayout.addView(mNegativeTV);
        btnLayout.addView(mPositiveTV);

        linearLayout.addView(mTitleTV);
        linearLayout.addView(mScrollView);

        int dp5 = KwaiUtil.dp2px(5);
        btnLayout.setPadding(0, dp5, 0, dp5);
        // The button row is fixed at 300dp by 44dp, exactly wide enough for the two 150dp buttons
        // side by side.
        linearLayout.addView(btnLayout, new LinearLayout.LayoutParams(KwaiUtil.dp2px(300), KwaiUtil.dp2px(44)));

    }
}
